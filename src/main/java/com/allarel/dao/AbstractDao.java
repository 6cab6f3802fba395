/*
 * Base for the table DAOs: subclasses implement the CRUD and paging methods, open a Hibernate
 * session per call through openSession and release it with closeResources. Paging takes two steps:
 * a subclass counts its rows, passes the total to computePaging, then copies the four results into
 * the static paging fields, which every DAO instance and subclass shares.
 */
package com.allarel.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;

import com.allarel.store.TypedValueMap;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;

public abstract class AbstractDao implements Dao {
	protected DataSource dataSource = null;
	public static final int MODE_NONE	= 0;
	public static final int MODE_FIRST	= 1;
	public static final int MODE_SECOND = 2;
	public static final int MODE_THIRD  = 3;
	public static int currentPage = 0;
	public static int pageCount = 0;
	public static int totalRows = 0;
	public static int firstRow = 0;
	public static int pageRowCount = 0;
	public int pageSize=10;

	public abstract List listAll();

	public abstract boolean insert(TypedValueMap vm);

	public abstract boolean update(TypedValueMap vm);

	public abstract boolean delete(Serializable id);

	public abstract ArrayList findPage(int pageNo);

	public abstract boolean deleteAll(Serializable[] ids);

	public abstract TypedValueMap findById(Serializable id);

	// Returns {first row offset, rows on the page, page count, clamped page number}
	protected Integer[] computePaging(int pn, int total) {
		Integer[] info=(Integer[])null;

		int n = total / pageSize;
		int m = total % pageSize;
		// A local that hides the static pageCount and holds the rows on the last page: a total of
		// 25 gives 5, and a total of 20 gives a full 10.
		int pageCount = m == 0 ? pageSize : m;

		if (pageCount > 0 && pageCount != pageSize) {
			n++;
		}
		int size = pageSize;
		if (n == 1) {
			// This changes the page size for this call only. With a single page, the
			// page size shrinks to the row total.
			size = total;
		}

		int pageNo = (pn <= 1) ? 1 : pn;
		pageNo = (pageNo > n) ? n : pageNo;

		int position = size * (pageNo - 1);

		// With pageSize 10, a total of 25 and page 3: n = 3, position = 20, and this is the last
		// page after the first, so 5 rows and {20, 5, 3, 3}. A single page of 7 rows gives 0 + 7
		// rows.
		int n2 = (pageNo > 1) && pageNo == n?
				pageCount:
				(pageNo == n) ? position + pageCount : pageSize;
		info = new Integer[4];
		info[0] = position;
		info[1] = n2;
		info[2] = n;
		info[3] = pageNo;
		return info;
	}

	protected Session openSession(){
		return HibernateSessionFactory.getSession();
	}

	/**
	 * The connection is closed before the session. A failed connection close is only printed, and
	 * the session is still closed.
	 */
	protected void closeResources(Connection cn, Session session){
		try {
			if (cn != null)
				cn.close();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		}
		if (session != null)
			session.close();
	}

}
