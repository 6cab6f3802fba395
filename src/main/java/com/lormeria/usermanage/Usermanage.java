/*
 * Checks user credentials and loads user records through Hibernate sessions from
 * HibernateSessionFactory. isLogin filters UserTable with a Criteria query; getUserById runs an
 * HQL query by id and closes its session in a finally block.
 */
package com.lormeria.usermanage;

import com.hibernate.mapping.UserTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.SimpleExpression;

public class Usermanage {

	public boolean isLogin(String username, String password)
			throws HibernateException {
		String hql = null;
		Session s = HibernateSessionFactory.getSession();
		boolean isLogin = false;

		// The three restrictions are ANDed, so a row counts only if username, password and enabled
		// = 1 all match.
		Criteria c = s.createCriteria(UserTable.class);
		SimpleExpression ename = Expression.eq("username", username);
		SimpleExpression epwd = Expression.eq("password", password);
		SimpleExpression eenabled = Expression.eq("enabled", new Integer(1));
		c.add(ename);
		c.add(epwd);
		c.add(eenabled);
		List result = c.list();

		// Any number of matching rows, even duplicates, gives true; no rows gives false.
		if (result.size() > 0) {
			isLogin = true;
		} else {
			isLogin = false;
		}

		return isLogin;
	}

	public UserTable getUserById(Integer userId) {
		Session s = null;
		UserTable ut = null;
		try {
			String hql = "from UserTable ut where ut.id = :userId";
			s = HibernateSessionFactory.getSession();
			Query q = s.createQuery(hql);
			q.setInteger("userId", userId.intValue());
			// uniqueResult returns null when no row has this id; a HibernateException is printed
			// and also yields null.
			ut = (UserTable) q.uniqueResult();
		} catch (HibernateException ex) {
			ex.printStackTrace();
			ut = null;
		}
		finally{
			if(s!=null){
				s.close();
			}
		}

		return ut;
	}
}
