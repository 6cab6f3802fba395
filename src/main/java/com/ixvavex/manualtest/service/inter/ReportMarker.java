/*
 * Empty marker interface with no methods; it only tags implementing types.
 */
package com.ixvavex.manualtest.service.inter;

public interface ReportMarker {

}
