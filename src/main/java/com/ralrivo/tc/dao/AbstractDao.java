package com.ralrivo.tc.dao;

/**
 * Base of the JDBC DAOs of this package: the per-project schema name (describe) and the user
 * filter come from UserScopedDao.
 */
public abstract class AbstractDao extends UserScopedDao {
}
