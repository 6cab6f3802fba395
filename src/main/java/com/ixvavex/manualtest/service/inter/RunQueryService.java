/*
 * Declares run queries: by a state filter with a condition map, by project, by case, or by query
 * parameters within a project.
 */
package com.ixvavex.manualtest.service.inter;

import java.util.List;
import java.util.Map;

public interface RunQueryService {
    
    public List listRunsWithFilter(Integer filterStateCondition, Map conditionsMap);
    
    public List listRunsByProject(Integer projectId);
    
    public List listRunsByCase(Integer caseId);
    
    public List listRunsByQuery(Map params, Integer projectId);
    
}
