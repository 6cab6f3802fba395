/*
 * Declares the write side of run data for a project. It covers inserting and removing run cases,
 * storing case files and base records, recording set results and run logs, and the paged record
 * queries and counts that go with them. Several methods take a java.sql.Connection from the
 * caller, so a caller can run them on one connection of its own.
 */
package com.lormeria.cbod.flex.mc.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface RunWriteService extends UserDataHolder {


    /**
     * 添加用例信息
     */
    void insertRunCases(List caseMap, Integer projectId, String name) throws SQLException;

    void removeCases(List caseMap, Integer projectId) throws SQLException;

    int[] getCaseIds(String runName, Integer projectId) throws SQLException;

    Map getRunCaseMap(Integer projectId) throws SQLException;

    McmCaseFile getCaseFile(Integer projectId, Integer caseId) throws SQLException;

    void updateCaseFile(McmCaseFile caseFile, Integer projectId) throws SQLException;

    void insertCaseFile(McmCaseFile caseFile, Integer projectId) throws SQLException;

    void uploadCaseFile(McmCaseFile caseFile, Integer projectId) throws SQLException;

    void insertCaseBaseinfo(McmCaseBaseinfo mcmCaseBaseinfo, Integer projectId) throws SQLException;

    void insertRunBaseinfo(McmRunBaseinfo mcmRunBaseinfo, Integer projectId) throws SQLException;

    void insertSetRecords(Connection con, List records, String setName, String runName, Integer projectId) throws SQLException;

    List listRunCaseRecords(Integer projectId, Integer page, Integer rows, Map params);

    /**
     * Adds an order string to the arguments of listRunCaseRecords. countRunCaseRecords takes the
     * same params and order, which lets a caller pair a page with its total.
     */
    List listRunCaseRecordsByName(Integer projectId, Integer page, Integer rows, Map params, String order);

    int countRunCaseRecords(int projectId, Map params, String order) throws SQLException;

    List listAllCaseRecords(Integer projectId, Integer page, Integer rows) throws SQLException;

    int getRunCount(int projectId) throws SQLException;

    List listSetImages(Integer projectId, String setName, String runName, String case_name, String comName) throws SQLException;


    /**
     * 保存测试运行信息
     */
    void saveRunBaseinfo(List cases, McmRunBaseinfo mcmRunBaseinfo, int projectId, String runName) throws SQLException;

    Map mapCaseNames(List cases, Integer projectId) throws SQLException;

    void setCycleStateForRun(String runId, Integer projectId, Connection conn) throws SQLException;

    /**
     * The int[] returned here has the type of buildRunLog's caseStateCount, and buildRunLog yields
     * the McmRunLogBaseinfo that insertRunLog accepts. So the three can be chained on one
     * connection: count case states, build a log, store it.
     */
    int[] countCaseStatesByGroup(String groupRunId, Connection conn, Integer projectId) throws SQLException;

    /**
     * Takes no Connection and declares no SQLException; the case-state counts come in as an
     * argument.
     */
    McmRunLogBaseinfo buildRunLog(McmRunBaseinfo runBaseinfo, String userName, int projectId, int[] caseStateCount);

    int insertRunLog(McmRunLogBaseinfo runLog, Connection conn, Integer projectId) throws SQLException;
}
