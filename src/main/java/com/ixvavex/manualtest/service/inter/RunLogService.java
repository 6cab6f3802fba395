/*
 * Declares run-log queries: all logs of a project, logs narrowed by a filter or status map for a
 * user, and a single log by ID.
 */
package com.ixvavex.manualtest.service.inter;

import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;

import java.util.List;
import java.util.Map;

public interface RunLogService {
    
    public List listRunLogsByProject(String projectID);
    
    
    public List listRunLogsByFilter(Map map,Integer userId);
    
    public McmRunLogBaseinfo getRunLogById(Integer runID);

    public List listRunLogsByStatus(Map map,Integer userId);

}
