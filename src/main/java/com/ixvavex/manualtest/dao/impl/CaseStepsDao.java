/*
 * Saves, deletes, merges, reattaches and queries McmCaseStepsBaseinfo entities through the session
 * returned by getSession. Every method logs at debug level, and on a RuntimeException it logs an
 * error and rethrows the exception unchanged. No method begins or commits a transaction or closes
 * the session, so callers own both.
 */
package com.ixvavex.manualtest.dao.impl;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.LockMode;
import org.hibernate.Query;
import org.hibernate.criterion.Example;

/**
 * A data access object (DAO) providing persistence and search support for
 * McmCaseStepsBaseinfo entities.
 */
public class CaseStepsDao extends
		BaseHibernateDAO {
	private static final Log log = LogFactory
			.getLog(CaseStepsDao.class);

	public void save3(McmCaseStepsBaseinfo transientInstance) {
		log.debug("saving McmCaseStepsBaseinfo instance");
		try {
			// save assigns the identifier; the insert itself may wait until the session flushes.
			getSession().save(transientInstance);
			log.debug("save successful");
		} catch (RuntimeException re) {
			log.error("save failed", re);
			throw re;
		}
	}

	public void delete30(McmCaseStepsBaseinfo persistentInstance) {
		log.debug("deleting McmCaseStepsBaseinfo instance");
		try {
			getSession().delete(persistentInstance);
			log.debug("delete successful");
		} catch (RuntimeException re) {
			log.error("delete failed", re);
			throw re;
		}
	}

	public List findByExample(McmCaseStepsBaseinfo instance) {
		log.debug("finding McmCaseStepsBaseinfo instance by example");
		try {
			// Builds a Criteria by entity name and matches rows against the example's non-null
			// properties.
			List results = getSession().createCriteria(
					"com.ixvavex.manualtest.dao.config.McmCaseStepsBaseinfo").add(
					Example.create(instance)).list();
			log.debug("find by example successful, result size: "
					+ results.size());
			return results;
		} catch (RuntimeException re) {
			log.error("find by example failed", re);
			throw re;
		}
	}

	public List findByProperty(String propertyName, Object value) {
		log.debug("finding McmCaseStepsBaseinfo instance with property: "
				+ propertyName + ", value: " + value);
		try {
			// The property name is spliced into the HQL text, so it must be a mapped property
			// name; only the value is bound, as positional parameter 0.
			String queryString = "from McmCaseStepsBaseinfo as model where model."
					+ propertyName + "= ?";
			Query queryObject = getSession().createQuery(queryString);
			queryObject.setParameter(0, value);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find by property name failed", re);
			throw re;
		}
	}

	public List findAll() {
		log.debug("finding all McmCaseStepsBaseinfo instances");
		try {
			String queryString = "from McmCaseStepsBaseinfo";
			Query queryObject = getSession().createQuery(queryString);
			return queryObject.list();
		} catch (RuntimeException re) {
			log.error("find all failed", re);
			throw re;
		}
	}

	public McmCaseStepsBaseinfo merge30(McmCaseStepsBaseinfo detachedInstance) {
		log.debug("merging McmCaseStepsBaseinfo instance");
		try {
			// Copies the detached state onto a persistent instance and returns that instance; the
			// argument itself stays detached.
			McmCaseStepsBaseinfo result = (McmCaseStepsBaseinfo) getSession().merge(
					detachedInstance);
			log.debug("merge successful");
			return result;
		} catch (RuntimeException re) {
			log.error("merge failed", re);
			throw re;
		}
	}

	public void attachDirty(McmCaseStepsBaseinfo instance) {
		log.debug("attaching dirty McmCaseStepsBaseinfo instance");
		try {
			// Inserts when the instance is transient, otherwise schedules an update of its state.
			getSession().saveOrUpdate(instance);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}

	public void attachClean(McmCaseStepsBaseinfo instance) {
		log.debug("attaching clean McmCaseStepsBaseinfo instance");
		try {
			// LockMode.NONE reattaches the instance to the session without a version check or
			// database access, so the instance must be unmodified.
			getSession().lock(instance, LockMode.NONE);
			log.debug("attach successful");
		} catch (RuntimeException re) {
			log.error("attach failed", re);
			throw re;
		}
	}
}
