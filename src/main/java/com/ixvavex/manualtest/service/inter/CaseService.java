/*
 * Declares the case service contract. Callers use it to list test cases by project, module, name,
 * filter or group, and to read case, run and case-file records. It also checks whether a case
 * exists or belongs to a run, and updates a case's state inside a run. Most lookups take a project
 * ID alongside their key, so each call is scoped to one project, and list results come back as
 * raw, untyped Lists.
 */
package com.ixvavex.manualtest.service.inter;

import com.hibernate.mapping.BugTable;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;

import java.util.List;
import java.util.Map;

public interface CaseService {
    
    public List listCasesByProject(String projectId);
    
    public List listCasesByFilter(Map map,String projectId);
    
    public List listCasesByModule(String moduleId);
    
    public List listCasesByModuleAndName(String moduleId,String caseName);
    
    public List listCaseNames(String projectId);
    
    public List listCasesInGroup(String projectId, String groupName, List caseIdList);
    
    public McmCaseBaseinfo getCaseBaseinfo(int caseId,String projectId);
    
    public BugTable getBugTable();
    
    public boolean caseExists(String projectId,String moduleId,String caseName); 
    
    public boolean isCaseInRun(String runId,int caseId);
    
    /**
     * The outcome of the state change comes back as a boolean rather than through an exception, so
     * callers must check it.
     */
    public boolean updateCaseState(String caseNO,int state,String runId,String comment,String projectID);
    
    public boolean checkRunCase(String runId,Integer caseId,String groupname);
    
    public List listCaseRecords(Map map,String runId);
    
    public boolean hasCase(String caseNO,String projectId);
    
    public McmRunBaseinfo getRunBaseinfo(String portalId,Integer runId);
    
    public McmCaseFile getCaseFile(String runId);
    
    public McmCaseBaseinfo getCaseBaseinfoById(int caseId,String projectId);
}
