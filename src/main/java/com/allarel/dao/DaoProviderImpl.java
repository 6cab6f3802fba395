/*
 * A lazily created singleton that builds one BasicDataSource and hands out DAOs by number: 1
 * CaseDao, 2 ProjectDao, 3 StepDao, 4 DefectDao, and null for any other number. getInstance builds
 * a new instance whenever the data source is null, which includes the case where createDataSource
 * threw. Each getDao call builds a new DAO and overwrites the field kept for that type.
 */
package com.allarel.dao;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;

public class DaoProviderImpl implements DaoProvider{
	public static String lastError;
	private static DaoProviderImpl instance = null;
	private DataSource dataSource = null;
	private CaseDao caseDao = null;
	private ProjectDao projectDao = null;
	private StepDao stepDao = null;
	private DefectDao defectDao=null;
	private DaoProviderImpl(){
	}
	
	private DataSource createDataSource()
			throws Exception {
		return new BasicDataSource();
	}
	
	public static synchronized DaoProvider getInstance() {
		if (instance == null || instance.dataSource == null) {
			instance = new DaoProviderImpl();
			try {
				instance.dataSource = instance.createDataSource();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return instance;
	}
	
	public Dao getDao(int daoType) {
		Dao dao = null;
		switch (daoType) {
		case 1:
			this.caseDao = new CaseDao(this.dataSource);
			dao = this.caseDao;
			break;
		case 2:
			this.projectDao = new ProjectDao(this.dataSource);
			dao = this.projectDao;
			break;
		case 3:
			this.stepDao = new StepDao(this.dataSource);
			dao = this.stepDao;
			break;
		case 4:
			this.defectDao=new DefectDao(this.dataSource);
			dao=this.defectDao;
			break;
		default:
			break;
		}
		return dao;
	}
}
