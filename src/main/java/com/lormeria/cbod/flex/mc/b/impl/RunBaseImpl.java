/*
 * Concrete class that takes all its behaviour from UserScopedDao and only adds the RunMarker tag.
 */
package com.lormeria.cbod.flex.mc.b.impl;

import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.mc.api.RunMarker;

public class RunBaseImpl extends UserScopedDao implements RunMarker {

}
