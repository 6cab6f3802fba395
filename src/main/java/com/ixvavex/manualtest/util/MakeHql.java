/*
 * Turns a map of search-page inputs into HQL conditions appended to a query prefix held in a
 * StringBuffer. Each key joins a type, an operator and a field with hyphens. makeStringHql walks
 * the entries, escapes each value, emits one condition per non-empty entry and joins the
 * conditions with and. It then trims a trailing and and adds an optional order by. appendWhere
 * first decides whether any condition will appear, and the helpers quote values, escape list items
 * and check the sort field.
 */
package com.ixvavex.manualtest.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 根据用户在查询页面录入的信息，生成后台数据查询hql语句
 */
public class MakeHql {

	/**
	 * 在头部追加" where "字符串
	 */
	private static StringBuffer appendWhere(Map map,StringBuffer hql){
		// The flag is set once any entry other than orderby or order has a non-empty value. Every
		// map value must be non-null, because toString is called on each one.
		boolean wherePercentFlag=false;
		for(Iterator i=map.entrySet().iterator();i.hasNext();){
			Map.Entry me=(Map.Entry) i.next();
			String key=me.getKey().toString();
			String value=me.getValue().toString();
			value=Ixvavex.getUTFString(value);
			if (value!=null && !value.equals("")) {
				if((key.equals("orderby")) || (key.equals("order"))) continue;
				wherePercentFlag=true;
			}
		}
		// where is added once, before any condition, so the prefix must not already contain one.
		if(wherePercentFlag)hql.append(" where ");
		return hql;
	}

	/**
	 * 数值原样返回，否则作为字符串常量返回（value中的反斜杠和单引号须已转义）
	 */
	private static String numOrText(String value){
		// Numbers pass through unquoted and anything else is wrapped in quotes: 12, -3.5, .5 and
		// 7. stay as they are, while 12a becomes '12a'.
		if(value.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)")) return value;
		return "'"+value+"'";
	}

	/**
	 * 复制列表，元素中的反斜杠和单引号转义；text为false时按数值处理
	 */
	private static List escapeList(List src,boolean text){
		if(src==null) return null;
		List out=new ArrayList();
		for(int k=0;k<src.size();k++){
			// Backslashes and single quotes are both doubled, so O'Neil becomes O''Neil. When text
			// is false, the escaped item then goes through numOrText.
			String s=String.valueOf(src.get(k)).replace("\\","\\\\").replace("'","''");
			out.add(text?s:numOrText(s));
		}
		return out;
	}

	/**
	 * 判断排序字段是否为合法的字段名
	 */
	private static boolean isField(Object order){
		// Accepts a letter or underscore followed by letters, digits, underscores and dots, so
		// c.caseName passes while id desc or an empty string fails.
		return order!=null && order.toString().matches("[A-Za-z_][A-Za-z0-9_.]*");
	}
	
	/**
	 * 追加生成hql语句，生成的hql语句添加在StringBuffer对象中
	 */
	public static String makeStringHql(Map map,StringBuffer hql){
		int size=0;
		Iterator i=map.entrySet().iterator();
		size=0;
		String[] string=null;
		hql=appendWhere(map,hql);
		//循环提取map里的元素
		while(i.hasNext()){
			// size counts the entries seen so far. It equals map.size() only on the last entry,
			// which is how each branch knows not to add a trailing and.
			++size;
			Map.Entry me=(Map.Entry) i.next();
			//获取SQL语句中字段名称key
			String key=me.getKey().toString();
			//获取用户录入信息value
			String value="";
			
			//如果hql语句查询McmRunBaseinfo,则将用户录入信息进行转码。
			if(hql.toString().startsWith("McmRunBaseinfo",5)){

				// Offset 5 skips a five-character prefix such as "from ". Only for McmRunBaseinfo
				// queries is the value re-decoded, reading its ISO-8859-1 bytes as UTF-8.
				try {
					value=new String(me.getValue().toString().getBytes("ISO-8859-1"),"UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
					// If decoding fails, a fixed placeholder replaces the input and the query is
					// still built.
					value="乱码";
				}
			}else
			
			//否则对用户录入的信息不进行转码。
			{
				try {
		
					value=me.getValue().toString();
				   
				} catch (Exception e) {
					e.printStackTrace();
					value="乱码";
				}
				
			}
			// Scalar values are escaped once here. The list branches escape their own items
			// through escapeList instead.
			value=value.replace("\\","\\\\").replace("'","''");
			//按照连字符"-"将key进行拆分，并存放在数组string中
			string=key.split("-");
			
			//根据拆分后数组string的长度进行处理，如 String-series 拆分后，数组的长度为2，如：[String|series]

			//--------------------------------(一)拆分后长度为2(sql语句字段等于)---------------------------------------------------------------------------
			if(string.length==2){
				//字符串相等“=”
				if(string[0].equals("String")){
					if(value!=null && !value.equals("")){
						hql.append(" "+string[1]+"='"+value.toString()+"' ");
					}
				//案例>>>已指派 hql 特殊处理	
				}else if(string[1].equals("caseState") && value.equals("4")){
					// Applies only to a non-String key whose field is caseState with value 4. The
					// value is dropped and the test becomes case_user_name is null.
					hql.append(" case_user_name is null ");
				}
				else{
					//数值相等“=”
					if(value!=null && !value.equals("")){
						// Key Integer-id with value 5 gives id=5, while a non-numeric value is
						// quoted by numOrText.
						hql.append(" "+string[1]+"="+numOrText(value.toString())+" ");}
				}
				// No and is added after the last entry. Otherwise and follows any non-empty value,
				// and the spaces around each condition keep the words apart.
				if(size==map.size()){
					hql.append("");
				}else if(value!=null && !value.equals("") ){
					hql.append("and");
				}

			}
			//-----------------------------------------(二)拆分后长度为3(sql如>,<,>=,<=等,以及like在关键字开始或者在关键字结尾的情况)--------------------------------------------------
			else if(string.length==3){
					//字符串比较
					if(string[0].equals("String")){
						//如果key="String-%-series",表示sql为 字段 like '%value' 情况
						if(string[1].equals("%")){
							if(value!=null && !value.equals(""))
							{
								// String-%-name with ab gives name like '%ab', and String-name-%
								// gives name like 'ab%'.
								hql.append(" "+string[2]+" like '%"+value.toString()+"' ");
							}
						//如果key="String-series-%",表示sql为 字段 like 'value%' 情况
						}else if(string[2].equals("%")){
							if(value!=null && !value.equals("")){
								hql.append(" "+string[1]+" like '"+value.toString()+"%' ");
							}
						//如果string[1]=">",表示sql为 字段 > 'value' 情况
						}else if(string[1].equals(">")){
							if(value!=null && !value.equals("")){
								hql.append(" "+string[2]+" > '"+value.toString()+"' ");
							}
						//如果string[1]="<",表示sql为 字段 < 'value' 情况		
						}else if(string[1].equals("<")){
							if(value!=null && !value.equals("")){
								hql.append(" "+string[2]+" < '"+value.toString()+"' ");
							}
						//如果string[1]=">=",表示sql为 字段 >= 'value' 情况		
						}else if(string[1].equals(">=")){
							if(value!=null && !value.equals(""))
							{
								hql.append(" "+string[2]+" >= '"+value.toString()+"' ");
							}
						//如果string[1]="<=",表示sql为 字段 <= 'value' 情况
						}else if(string[1].equals("<=")){
							if(value!=null && !value.equals("")){
								hql.append(" "+string[2]+" <= '"+value.toString()+"' ");
							}
						}
					}else{
						//如果string[1]=">",表示sql为 字段 > value 情况
						if(string[1].equals(">")){
							// Non-String comparisons leave numbers bare, so Integer->-age with 3
							// gives age > 3.
							if(value!=null && !value.equals("")){
								hql.append(" "+string[2]+" > "+numOrText(value.toString())+" ");
							}
						//如果string[1]="<",表示sql为 字段 < value 情况		
						}else if(string[1].equals("<")){
							if(value!=null && !value.equals("")){
								hql.append(" "+string[2]+" < "+numOrText(value.toString())+" ");
							}
						//如果string[1]=">=",表示sql为 字段 >= value 情况
						}else if(string[1].equals(">=")){
							if(value!=null && !value.equals("")){
								hql.append(" "+string[2]+" >= "+numOrText(value.toString())+" ");
							}
						//如果string[1]="<=",表示sql为 字段 <= value 情况
						}else if(string[1].equals("<=")){
							if(value!=null && !value.equals("")){
								hql.append(" "+string[2]+" <= "+numOrText(value.toString())+" ");
							}
						}
					}
					if(size==map.size()){
						hql.append("");
					}else if(value!=null && !value.equals("")){
						hql.append("and");
					}
			}//-------------------------------------(三)拆分后长度为4(sql如not,in,not in以及like包含的情况)-----------------------------------------------------------------------------------
			else if(string.length==4){
				//如果string[0]="String",表示value类型为字符型
				if(string[0].equals("String")){
					//如果string[1]="not",表示sql为 字段 not ('value') 情况
					if(string[1].equals("not")){
						// Four-part keys read the raw map value as a List, and their fourth part
						// is never read. For example, String-in-state-x with [a, b] gives state in
						// ('a','b').
						List list=escapeList((List)me.getValue(),true);
						if(list!=null && list.size()>0){
							String info="";
							for(int k=0;k<list.size();k++)
							{
								
								if(k==0){
								info="'"+list.get(k).toString()+"'";
								}
								else{
								info=info+",'"+list.get(k)+"'";
								}
							}
							hql.append(" "+string[2]+" not ("+info+") ");
						}
					//如果string[1]="in",表示sql为 字段 in ('value') 情况
					}else if(string[1].equals("in")){
						List list=escapeList((List)me.getValue(),true);
						if(list!=null && list.size()>0){
							String info="";
							for(int k=0;k<list.size();k++)
							{
								if(k==0){
								info="'"+list.get(k).toString()+"'";
								}
								else{
								info=info+",'"+list.get(k)+"'";
								}
							}
							hql.append(" "+string[2]+" in ("+info+") ");
						}
					//如果string[1]="not in",表示sql为 字段 not in ('value') 情况
					}else if(string[1].equals("not in")){
						List list=escapeList((List)me.getValue(),true);
						if(list!=null && list.size()>0){
							String info="";
							for(int k=0;k<list.size();k++)
							{
								if(k==0){
								info="'"+list.get(k).toString()+"'";
								}
								else{
								info=info+",'"+list.get(k)+"'";
								}
							}
							hql.append(" "+string[2]+" not in ("+info+") ");
						}
					//如果string[1]="%",表示sql为 字段 like '%value%' 情况
					}else if(string[1].equals("%")){
						if(value!=null && !value.equals("")){
							hql.append(" "+string[2]+" like '%"+value.toString()+"%' ");
						}
					}	
				}
				//否则value类型为数值型
				else {
					//如果string[1]="not",表示sql为 字段 not (value) 情况
					if(string[1].equals("not")){
						// Numeric lists keep numbers bare and quote any other item, so
						// Integer-not-id-x with [1, 2] gives id not (1,2).
						List list=escapeList((List)me.getValue(),false);
						if(list!=null && list.size()>0){
							String info="";
							for(int k=0;k<list.size();k++)
							{
								if(k==0){
								info=list.get(k).toString();
								}
								else{
								info=info+","+list.get(k);
								}
							}
							hql.append(" "+string[2]+" not ("+info+") ");
						}
					//如果string[1]="in",表示sql为 字段 in (value) 情况
					}else if(string[1].equals("in")){
						List list=escapeList((List)me.getValue(),false);
						if(list!=null && list.size()>0){
							String info="";
							for(int k=0;k<list.size();k++)
							{
								if(k==0){
								info=list.get(k).toString();
								}
								else{
								info=info+","+list.get(k);
								}
							}
							hql.append(" "+string[2]+" in ("+info+") ");
						}
					//如果string[1]="not in",表示sql为 字段 not in (value) 情况					
					}else if(string[1].equals("not in")){
						List list=escapeList((List)me.getValue(),false);
						if(list!=null && list.size()>0){
							String info="";
							for(int k=0;k<list.size();k++)
							{
								if(k==0){
								info=list.get(k).toString();
								}
								else{
								info=info+","+list.get(k);
								}
							}
							hql.append(" "+string[2]+" not in ("+info+") ");
						}
					}
				}
					//如果size=map.size()不加and,反之加and
					if(size==map.size()){
						hql.append("");
					}else if(value!=null && !value.equals("")){
						// For list keys, value is the list's toString form, such as [a, b], so and
						// follows unless the entry is the last one.
						hql.append("and");
					}
			}
			

		}
		
		//处理最后的多余的 "and"
		String jiequ=hql.toString();
		// Removes an and left behind when entries iterated after the last condition, such as
		// orderby or order, added nothing. This requires hql to hold at least three characters.
		String last=jiequ.substring(jiequ.length()-3, jiequ.length());
		// After trimming, hql points to a new buffer, so the caller's buffer still ends in and and
		// only the returned string is trimmed.
		if(last.equals("and")){
			//截取hql内容，去除尾部的"and"
			hql=new StringBuffer(hql.substring(0, jiequ.length()-3)); 
			//如果前台传来 orderby 则将按照order来排序  默认为升序 如果orderby的值为 desc则降序
			if(map.get("orderby")!=null && isField(map.get("order"))){
				// An orderby value of desc sorts descending and any other non-null orderby sorts
				// ascending. order is used only if it passes isField.
				if(map.get("orderby").toString().equals("desc")){
					hql.append(" order by "+map.get("order")+" desc");
				}else{
					hql.append(" order by "+map.get("order"));
				}
			}
		}
		else{
			//如果前台传来 orderby 则将按照order来排序  默认为升序 如果orderby的值为 desc则降序
			if(map.get("orderby")!=null && isField(map.get("order"))){
				if(map.get("orderby").toString().equals("desc")){
					hql.append(" order by "+map.get("order")+" desc");
				}else{
					hql.append(" order by "+map.get("order"));
				}
			}
		}
	
		//把转换后的hql语句赋给String类型hqlString
		String hqlString=hql.toString();
		// Example: prefix from Case c with String-name=ab, orderby=asc and order=c.id gives from
		// Case c where name='ab' order by c.id, with doubled spaces.
		return hqlString;
	}
}
