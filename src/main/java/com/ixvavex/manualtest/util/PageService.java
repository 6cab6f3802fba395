/*
 * Splits a full result list into pages. setPageProperty counts the pages for a given page size and
 * copies the rows of the requested zero-based page into a new PageForm. It sets the total and the
 * index but not how.
 */
package com.ixvavex.manualtest.util;

import java.util.ArrayList;
import java.util.List;

public class PageService {
	
	public PageForm setPageProperty(List beandata,int how, int now)
	{
			int pid=0;	
			int pid1=0;
			PageForm pageForm=new PageForm();
			int total=0;			
			
			/**
			 * 获得总页面数
			 */
			if (beandata.size()/how==0){
				// Also covers an empty list, where 0/how is 0 and one page results. how must be
				// above 0, or the division throws.
				total=1;//record不足一页则页面总数为1
			}
			else{
				total=beandata.size()/how;			
				if (beandata.size()%how>0){
					total=(beandata.size()/how)+1;//页面总数=record总数/每页数据
				}			
			}
				pageForm.setTotal(total);

			/**
			 * 获得指定页面record数据
			 */
			int beginfor=0;
			int endfor=0;
			// With 25 rows and how 10, total is 3. now 2 is the last page, rows 20 to 24, and now
			// 1 takes rows 10 to 19. A now outside 0 to total-1 makes get throw.
			if((now==0)||(now+1==total))
				{
					
						if (now+1==total)
						{
							endfor=beandata.size();
							beginfor=how*now;
						}else{
							endfor=(now+1)*how;
							beginfor=endfor-how;							
						}
				}
				else {
					endfor=(now+1)*how;
					beginfor=endfor-how;
				}

				
				List list=new ArrayList();
				if  (total==1){
					for(int len=0;len<beandata.size();len++){	
							list.add(beandata.get(len));
					}
				}	
				else{
					for(int len=beginfor;len<endfor;len++){	
						list.add(beandata.get(len));
				  }
				}
				pageForm.setNow(now);
				pageForm.setList(list);				
				
				return pageForm;
	}
}
