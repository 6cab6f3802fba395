/*
 * Declares the read side of run data for a project: paged runs and their count, case logs,
 * requirement scenes, run-log details, stored images, case keys, and set cases and parameters.
 */
package com.lormeria.cbod.flex.mc.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.manualtest.dao.module.RunLogInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface RunQueryService extends UserDataHolder {

    /**
     * In RunQueryServiceImpl, page is 1-based and limit caps the rows. The runner, startTime and
     * endTime keys of paramMap filter the same way countRuns does, so its total matches the pages.
     */
    List listRuns(int page, int limit, int projectId, Map paramMap);

    int countRuns(int projectId, Map paramMap) throws SQLException;

    List listCaseLogs(int projectId, String runName);

    List listRunReqScenes(int projectId, String runName);

    List listRunCases(int projectId, String runName);

    Map mapReqScenes(String runName, Integer projectId) throws SQLException;

    int countRunCases(Integer projectId) throws SQLException;

    /**
     * In RunQueryServiceImpl, -1 for typeFilter or state leaves that filter off, and any other
     * typeFilter keeps only type 0 rows.
     */
    List listCaseLogsByRun(int projectId, int typeFilter, String runName, int state) throws Exception;

    RunLogInfo getRunLogInfo(Integer projectId, String setName, String runName, String comName) throws SQLException;

    byte[] getImage(int projectId, String setName, String runName, String name, String comName) throws IOException, SQLException;

    int getCasePk(int projectId, String tableName) throws SQLException;

    List listSetCases(String basicCaseName, String runName, String setName, int projectId) throws SQLException;

    List listSetParams(Integer projectId, String setName, String caseName) throws SQLException;
}
