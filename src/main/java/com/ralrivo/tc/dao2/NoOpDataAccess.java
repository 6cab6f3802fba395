/*
 * Implements both the requirement-handling interface and the data-access interface with methods
 * that ignore their arguments. Void methods return at once, object and collection queries give
 * null, boolean checks give false, and counts give 0. The class declares no fields, and setSession
 * and setProjectId store nothing, so calls may come in any order. Connections, statements and
 * sessions passed in are never used or closed, so the caller keeps ownership of them. The
 * data-access interface is named with its full package because this package has its own class with
 * the simple name TestDataDao.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.requirement.RequirementHandler;
import com.lormeria.requirement.Requirement2;
import com.lormeria.requirement.RequirementTreeTableModel;

import java.awt.Component;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * Empty implementation: every method does nothing and returns a default value.
 */
public class NoOpDataAccess extends UserScopedDao implements RequirementHandler, com.ralrivo.tc.dao.TestDataDao {

    /**
     * Any status code and label, including null, are accepted and have no effect.
     */
    public void setStatusLabel(int status, String label) {
        // no-op implementation
    }

    /**
     * Returns null rather than an empty Vector, so a caller that iterates the children must test
     * for null first.
     */
    public Vector listChildren(Requirement2 requirement, String key) {
        return null;
    }

    /**
     * Gives null even though it declares Exception, so a caller building a tree view gets no model
     * and must handle that case.
     */
    public RequirementTreeTableModel loadTreeModel(String key) throws Exception {
        return null;
    }

    /**
     * Any field index and value, including out-of-range numbers or null, are accepted and dropped.
     */
    public void setRequirementField(Requirement2 requirement, int field, String value, String key) {
        // no-op implementation
    }

    public void setRequirementProperty(Requirement2 requirement, String name, String value) {
        // no-op implementation
    }

    /**
     * The column index is never checked against a range, because the value is discarded.
     */
    public void setCellValue(int column, Requirement2 requirement, Object value, String key) {
        // no-op implementation
    }

    /**
     * Neither the connection nor the user id is touched, so the connection stays open and in
     * whatever transaction state the caller left it.
     */
    public void updateStatusFlag(String name, String flag, Integer id, Connection conn, Integer userId) {
        // no-op implementation
    }

    /**
     * Null or empty lists are accepted, since no element is read.
     */
    public void storeBatch(List items, Integer id, Connection conn, Integer userId) {
        // no-op implementation
    }

    /**
     * Declares SQLException but never throws it, so a caller's batch error handling never runs.
     */
    public void batchInsert(Connection conn, List items) throws SQLException {
        // no-op implementation
    }

    /**
     * The type argument is ignored, so every value gives the same empty result.
     */
    public void saveBatch(Connection conn, String name, String key, List items, int type) {
        // no-op implementation
    }

    public void saveAll(Connection conn, String name, String key, List items) {
        // no-op implementation
    }

    public void replaceAll(Connection conn, String name, String key, List items) {
        // no-op implementation
    }

    /**
     * Gives false for any id and user, so code that gates work on this check takes its false
     * branch.
     */
    public boolean isReady(Connection conn, Integer id, Integer userId) {
        return false;
    }

    /**
     * Gives false even when id lies between low and high, because the bounds are never compared.
     */
    public boolean checkRange(Connection conn, Integer id, Integer low, Integer high) {
        return false;
    }

    public boolean isLocked(Connection conn, Integer id, Integer userId) {
        return false;
    }

    public boolean isEnabled(Connection conn, Integer id, Integer userId) {
        return false;
    }

    /**
     * The JSON object is left unchanged, and no entries are added from the items list.
     */
    public void writeJson(JSONObject json, List items, Statement stmt) throws Exception {
        // no-op implementation
    }

    public boolean isMatch(String name, Integer id, Integer userId, Connection conn) {
        return false;
    }

    public void updateItem(Requirement2 requirement, String name, String key) {
        // no-op implementation
    }

    /**
     * Nothing is copied, and the statement is neither executed nor closed.
     */
    public void copyRecord(Requirement2 requirement, Statement stmt, String name, String key) throws Exception {
        // no-op implementation
    }

    public void deleteEntry(int id, String key) {
        // no-op implementation
    }

    /**
     * The connection is neither committed nor rolled back.
     */
    public void deleteEntryInTx(int id, Connection conn, String key) throws Exception {
        // no-op implementation
    }

    public void resetState(Connection conn, Integer id, Integer userId) {
        // no-op implementation
    }

    /**
     * The lookups by name, type and owner all return null, not an empty list, for every input.
     */
    public List listByName(Connection conn, String name, String key) {
        return null;
    }

    public List listByType(Connection conn, String type, String key) {
        return null;
    }

    public List listByOwner(Connection conn, String owner, String key) {
        return null;
    }

    public void saveList(Requirement2 requirement, List items, Connection conn, String key) throws SQLException {
        // no-op implementation
    }

    public void removeRecord(String key) {
        // no-op implementation
    }

    public void markRecord(Connection conn, String key) throws Exception {
        // no-op implementation
    }

    /**
     * Returns null instead of a string, so callers that compare or print the newest value need a
     * null check.
     */
    public String newestValue(int id, Connection conn, String key) throws Exception {
        return null;
    }

    public List listPending(Connection conn, Integer id, Integer userId) {
        return null;
    }

    public Vector queryItemsInTx(Requirement2 requirement, Connection conn, String name, String key) throws Exception {
        return null;
    }

    public List listItems(int id, String key) {
        return null;
    }

    public List listItemsInTx(int id, Connection conn, String key) throws Exception {
        return null;
    }

    public List queryList(int id, Connection conn, String key) {
        return null;
    }

    /**
     * No dialog is shown and the parent component is not touched; the call returns at once.
     */
    public void showDialog(Component parent, Requirement2 requirement, Connection conn, String key) throws Exception {
        // no-op implementation
    }

    /**
     * Both map lookups, with and without a connection, give null for every id and name.
     */
    public Map findMap(int id, String name, String key) throws Exception {
        return null;
    }

    public Map findMapInTx(int id, String name, Connection conn, String key) throws Exception {
        return null;
    }

    public RequirementTreeTableModel nextRecord(Connection conn, String key) throws Exception {
        return null;
    }

    /**
     * Returns null for every id, and the statement is not used to run a query.
     */
    public Requirement2 fetchRecord(int id, Statement stmt, String key) throws Exception {
        return null;
    }

    public Map findMapOrNull(int id, String name, Connection conn, String key) throws SQLException {
        return null;
    }

    public List listCompleted(Connection conn, Integer id, Integer userId) {
        return null;
    }

    public Vector listAll() {
        return null;
    }

    /**
     * Gives 0, which a caller cannot tell apart from a real count of zero rows.
     */
    public int countRows(int id, String key) {
        return 0;
    }

    public int countInTx(int id, Connection conn, String key) throws Exception {
        return 0;
    }

    /**
     * This method and isPresent both report false for every name.
     */
    public boolean checkExists(String name, String key) {
        return false;
    }

    public boolean isPresent(String name, Connection conn, String key) throws Exception {
        return false;
    }

    public void updateField(int id, String value, String key) {
        // no-op implementation
    }

    public void updateFieldInTx(int id, String value, Connection conn, String key) throws Exception {
        // no-op implementation
    }

    public void insertRowInTx(Requirement2 requirement, int id, Connection conn, String name, String key) throws Exception {
        // no-op implementation
    }

    /**
     * The stream is neither read nor closed, so the caller must close it. Length is never checked
     * against the stream's size.
     */
    public void storeStream(int id, InputStream stream, String name, int length, String key) {
        // no-op implementation
    }

    public void storeStreamInTx(int id, InputStream stream, String name, int length, Connection conn, String key) throws Exception {
        // no-op implementation
    }

    public void saveItemInTx(Requirement2 requirement, Connection conn, String name, String key) throws Exception {
        // no-op implementation
    }

    public boolean hasPending(Connection conn, Integer id, Integer userId) {
        return false;
    }

    /**
     * Never saves, whether or not the item is already stored.
     */
    public void saveItemIfAbsent(Requirement2 requirement, Connection conn, String key) throws Exception {
        // no-op implementation
    }

    public void removeItem(int id, Requirement2 requirement, Connection conn) throws Exception {
        // no-op implementation
    }

    public void insertValueInTx(int column, Requirement2 requirement, Object value, Connection conn, String key) throws Exception {
        // no-op implementation
    }

    /**
     * The session is discarded and no field is set.
     */
    public void setSession(Session session) {
        // no-op implementation
    }

    public void bindItem(Requirement2 requirement, Statement stmt, String key, Integer userId) throws Exception {
        // no-op implementation
    }

    public Requirement2 getItemByStatement(int id, Statement stmt, Integer userId) throws Exception {
        return null;
    }

    public List listByKey(int id, String name, String key) {
        return null;
    }

    public List listInTx(int id, Connection conn, String name, String key) throws Exception {
        return null;
    }

	/**
	 * Empty body: the project id is not stored, so no method result depends on it.
	 */
	public void setProjectId(Integer projectId) {
	}
}
