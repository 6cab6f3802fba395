/*
 * Empty DAO that only joins UserScopedDao with the BaseService interface.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.api.BaseService;

public class TestDao extends UserScopedDao implements BaseService {
}
