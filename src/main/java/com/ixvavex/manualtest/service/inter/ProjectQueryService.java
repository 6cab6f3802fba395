/*
 * Declares lookups of a project's saved queries: all of them, or narrowed by a path map or a
 * filter map.
 */
package com.ixvavex.manualtest.service.inter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface ProjectQueryService {
    
    public List listProjectQueries(String projectId);
    
    public List listProjectQueriesByMap(HashMap path,String projectId);
    
    public List listProjectQueriesByFilter(Map filter ,String projectId);

}
