package com.ixvavex.manualtest.dao.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;

/**
 * A data access object (DAO) with no operations of its own; it only
 * inherits the session handling of BaseHibernateDAO.
 */
public class ExtraHibernateDao
		extends BaseHibernateDAO {
}
