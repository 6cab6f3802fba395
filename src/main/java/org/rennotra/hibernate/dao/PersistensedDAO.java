package org.rennotra.hibernate.dao;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.Persistensed;

public class PersistensedDAO extends BaseDAO {


	/**
	 * 查询持久化的路线信息是否存在
	 * @return
	 */
	public boolean IfPersistensed() {
		Session session = null;
		try {
			session = getSession();
			// Reads the fixed single row with id 1. If that row is missing, uniqueResult returns
			// null and the route information counts as not persisted.
			String hql = "select * from Persistensed where psersistenseid = 1";
			Persistensed persistensed = (Persistensed) session.createSQLQuery(hql).addEntity(Persistensed.class).uniqueResult();
			// Any positive flag value counts as persisted.
			if (persistensed != null && persistensed.getIfpsersistensed().intValue()>0) {
				return true;
			}else{
				return false;
			}
		} catch (HibernateException e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 设置持久化的路线信息是否存在
	 * @return
	 */
	public boolean setPersistenseInfo(boolean IfPersistensed) {
		Session session = null;
		try {
			session = getSession();			
			Persistensed persistensed = new Persistensed();
			// Merged onto row 1, which IfPersistensed may already have loaded into this session.
			persistensed.setPsersistenseid(1);
			if (IfPersistensed) {
				persistensed.setIfpsersistensed(Byte.valueOf("1"));
			}else{
				persistensed.setIfpsersistensed(Byte.valueOf("0"));
			}				
			session.merge(persistensed);
			session.flush();
			return true;
		} catch (HibernateException e) {
			e.printStackTrace();
		}
		return false;
	}
}
