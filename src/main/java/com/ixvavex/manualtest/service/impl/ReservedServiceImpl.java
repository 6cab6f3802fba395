/*
 * Implements the UserMarker interface without adding any member.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.service.inter.UserMarker;

public class ReservedServiceImpl implements UserMarker {

}
