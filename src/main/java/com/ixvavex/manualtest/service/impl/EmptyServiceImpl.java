/*
 * Implements the ReportMarker interface without adding any member.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.service.inter.ReportMarker;

public class EmptyServiceImpl implements ReportMarker {

}
