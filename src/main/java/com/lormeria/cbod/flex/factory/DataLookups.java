/*
 * Provides six lookup-style data objects through one shared, lazily created instance. Four getters
 * cache the object they build on the first call and return it afterwards. getUserTableDao and
 * getFiltersService instead build a new object per call and only overwrite their field, so callers
 * of those two never share an object.
 */
package com.lormeria.cbod.flex.factory;

import com.lormeria.cbod.flex.api.BugTableService;
import com.lormeria.cbod.flex.api.DictionaryService;
import com.lormeria.cbod.flex.api.FiltersService;
import com.lormeria.cbod.flex.api.ActivityService;
import com.lormeria.cbod.flex.api.ResultService;
import com.lormeria.cbod.flex.api.UserTableDao;
import com.lormeria.cbod.flex.dao.impl.BugReportDao;
import com.lormeria.cbod.flex.dao.impl.UserDao;
import com.lormeria.cbod.flex.dao.impl.BugStatisticsReport;
import com.lormeria.cbod.flex.dao.impl.ProjectAttributeRelationDao;
import com.lormeria.cbod.flex.dao.impl.FiltersDao;
import com.lormeria.cbod.flex.dao.impl.BugDao;

public class DataLookups {

	private static DataLookups instance = null;
	private UserTableDao userTableDao = null;
	private FiltersService filtersService = null;
	private BugTableService bugTableService = null;
	private ResultService resultService = null;
	private ActivityService activityService = null;
	private DictionaryService dictionaryService = null;
	
	public static DataLookups getInstance(){
		if(instance == null){
			instance = new DataLookups();
		}
		return instance;
	}
	
	/**
	 * Returns a UserDao behind the api UserTableDao type, a different class from the UserDaoImpl
	 * that DaoRegistry.getProductDao hands out.
	 */
	public UserTableDao getUserTableDao(){
		userTableDao = new UserDao();
		return userTableDao;
	}
	
	public FiltersService getFiltersService(){
		filtersService = new FiltersDao();
		return filtersService;
	}
	
	public BugTableService getBugTableService(){
		if(bugTableService == null){
			bugTableService = new BugReportDao();
		}
		return bugTableService;
	}
	
	public ResultService getResultService(){
		if(resultService == null){
			// This ProjectAttributeRelationDao is separate from the one DataServices.getHistoryDao
			// caches, so the two registries do not share it.
			resultService = new ProjectAttributeRelationDao();
		}
		return resultService;
	}
	
	public ActivityService getActivityService(){
		if(activityService == null){
			activityService = new BugDao();
		}
		return activityService;
	}
	
	public DictionaryService getDictionaryService(){
		if(dictionaryService == null){
			dictionaryService = new BugStatisticsReport();
		}
		return dictionaryService;
	}
	
}
