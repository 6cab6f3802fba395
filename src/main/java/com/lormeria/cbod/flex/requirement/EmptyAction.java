/*
 * Declares nothing itself; inherits TestDao and implements MarkerService.
 */
package com.lormeria.cbod.flex.requirement;

import com.lormeria.cbod.flex.dao.impl.TestDao;
import com.lormeria.cbod.flex.service.MarkerService;

public class EmptyAction extends TestDao implements MarkerService {

}
