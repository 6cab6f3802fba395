/*
 * Stores and queries saved filters per project, and also reads the project's categories and a
 * preview of bugs for a filter clause, using tables qualified by describe(projectId). addFilter is
 * the entry point for saving: it opens a session and calls updateFilter for a positive id or
 * insertFilter otherwise. Both helpers first reject a name already used by another filter with the
 * same visibility. Rows are read by column position as id, user_id, project_id, is_public, name,
 * filter_string and filterStringName, the same order insertFilter writes them in. Rows with
 * is_public 0 are listed for every user of the project; rows with 1 are listed only for their
 * user_id.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.FiltersTable;
import com.hibernate.mapping.ProjectCategoryTable;
import com.lormeria.cbod.flex.api.FiltersService;
import com.norvono.webteller.appbean.Filter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class FiltersDao extends TestDao implements FiltersService {
	Logger logger = Logger.getLogger(Filter.class);

	public List findCategories(int projectId) throws SQLException {
		return getCategories(projectId);
	}

	public List getCategories(int projectId) throws SQLException {
		Session session = null;
		try {
			session = this.openSession();
			// The project id is concatenated into both the table qualifier and the where clause,
			// and the rows are mapped onto ProjectCategoryTable.
			SQLQuery sqlQuery = session.createSQLQuery("select * from " + describe(projectId) + ".project_category_table pct where pct.project_id = " + projectId);
			sqlQuery.addEntity(ProjectCategoryTable.class);
			return sqlQuery.list();
		} finally {
			closeSession(session);
		}
	}

	public int addFilter(FiltersTable filter) throws SQLException {
		Session session = null;
		Connection connection = null;
		PreparedStatement pStatement = null;
		ResultSet rSet = null;
		// Stays -1 when either helper finds a duplicate name; insertFilter also leaves -1 if no
		// generated key comes back.
		int filterId = -1;
		try {
			session = this.openSession();
			connection = session.connection();
			if (filter.getId() > 0) {
				filterId = updateFilter(filter, connection);
			} else {
				filterId = insertFilter(filter, connection);
			}
			// Commits the session's connection after either helper; the update path depends on
			// this commit.
			connection.commit();
		} finally {
			closeResources(rSet, pStatement, connection, session);
		}
		return filterId;
	}

	/**
	 * The caller passes an open connection, which this method neither commits nor closes.
	 */
	public int updateFilter(FiltersTable filter, Connection connection) throws SQLException {
		PreparedStatement pStatement = null;
		ResultSet rSet = null;
		try {
			StringBuffer cmd = new StringBuffer();
			cmd.append("select * from " + describe(filter.getProjectId()) + ".filters_table where project_id =");
			cmd.append(filter.getProjectId()).append(" and name=?");
			// Excluding the filter's own id lets it keep its current name; for example, filter 12
			// saved under its existing name finds no other row and goes ahead.
			if (filter.getId() > 0) {
				cmd.append(" and id<>").append(filter.getId());
			}
			// For is_public 0 the name must be unique among all is_public 0 filters of the
			// project; for any other value it must be unique only among is_public 1 filters of the
			// same user.
			if (filter.getIsPublic() == 0) {
				cmd.append(" and is_public=0");
			} else {
				cmd.append(" and is_public=1 and user_id=").append(filter.getUserId());
			}
			pStatement = connection.prepareStatement(cmd.toString());
			// 是否存在同名过滤器
			pStatement.setString(1, filter.getName());
			rSet = pStatement.executeQuery();
			if (rSet.next()) {
				// A clash returns -1 and skips the update; the finally block still closes the
				// result set and the statement.
				return -1;
			}
			cmd.delete(0, cmd.length());
			cmd.append("update ").append(describe(filter.getProjectId()));
			// Every writable column is overwritten from the bean, including user_id and is_public,
			// keyed by id.
			cmd.append(".filters_table set user_id = ?,is_public = ?,name = ?,filter_string = ?,filterStringName = ? where id = ?");
			pStatement = connection.prepareStatement(cmd.toString());
			pStatement.setInt(1, filter.getUserId());
			pStatement.setInt(2, filter.getIsPublic());
			pStatement.setString(3, filter.getName());
			pStatement.setString(4, filter.getFilterString());
			pStatement.setString(5, filter.getFilterStringName());
			pStatement.setInt(6, filter.getId());
			pStatement.executeUpdate();
		} finally {
			closeResources(rSet, pStatement, null, null);
		}
		// Returns the caller's id unchanged, even when no row matched it.
		return filter.getId();
	}

	private int insertFilter(FiltersTable filter, Connection connection) throws SQLException {
		PreparedStatement pStatement = null;
		ResultSet rSet = null;
		int filterId = -1;
		try {
			StringBuffer cmd = new StringBuffer();
			cmd.append("select * from " + describe(filter.getProjectId()) + ".filters_table where project_id =");
			cmd.append(filter.getProjectId()).append(" and name=?");
			if (filter.getId() > 0) {
				cmd.append(" and id<>").append(filter.getId());
			}
			if (filter.getIsPublic() == 0) {
				cmd.append(" and is_public=0");
			} else {
				cmd.append(" and is_public=1 and user_id=").append(filter.getUserId());
			}
			pStatement = connection.prepareStatement(cmd.toString());
			// 是否存在同名过滤器
			pStatement.setString(1, filter.getName());
			rSet = pStatement.executeQuery();
			if (rSet.next()) {
				return -1;
			}
			cmd.delete(0, cmd.length());
			cmd.append("insert into ").append(describe(filter.getProjectId()));
			// Seven positional values in table column order; 0 is bound to the first column, and
			// the generated key is read back below as the new id.
			cmd.append(".filters_table values(?,?,?,?,?,?,?)");
			pStatement = connection.prepareStatement(cmd.toString(), Statement.RETURN_GENERATED_KEYS);
			pStatement.setInt(1, 0);
			pStatement.setInt(2, filter.getUserId());
			pStatement.setInt(3, filter.getProjectId());
			pStatement.setInt(4, filter.getIsPublic());
			pStatement.setString(5, filter.getName());
			pStatement.setString(6, filter.getFilterString());
			pStatement.setString(7, filter.getFilterStringName());
			pStatement.execute();
			rSet = pStatement.getGeneratedKeys();
			if (rSet.next()) {
				filterId = rSet.getInt(1);
			}
			// This helper commits on its own, before addFilter commits again.
			connection.commit();
		} finally {
			closeResources(rSet, pStatement, null, null);
		}
		return filterId;
	}

	/**
	 * Returns null, not an empty list, when the user can see no filter; the list is created on the
	 * first row.
	 */
	public List listFilters(int userId, int projectId) throws SQLException {
		List<FiltersTable> filterList = null;
		Session session = null;
		Connection connection = null;
		PreparedStatement pStatement = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			connection = session.connection();
			StringBuffer str = new StringBuffer();
			str.append("select * from " + describe(projectId) + ".filters_table a where ((user_id=");
			str.append(userId).append(" and is_public=1) or is_public=0) and project_id=");
			str.append(projectId);
			pStatement = connection.prepareStatement(str.toString());
			rSet = pStatement.executeQuery();
			while (rSet.next()) {
				FiltersTable filter = new FiltersTable();
				// Columns are read by position, so this mapping depends on the table keeping its
				// column order.
				filter.setId(rSet.getInt(1));
				filter.setUserId(rSet.getInt(2));
				filter.setProjectId(rSet.getInt(3));
				filter.setIsPublic(rSet.getByte(4));
				filter.setName(rSet.getString(5));
				filter.setFilterString(rSet.getString(6));
				filter.setFilterStringName(rSet.getString(7));
				if (filterList == null) {
					filterList = new ArrayList<FiltersTable>(5);
				}
				filterList.add(filter);
			}
		} finally {
			closeResources(rSet, pStatement, connection, session);
		}
		return filterList;
	}

	public FiltersTable findFilter(int filterId, Integer projectId) throws SQLException {
		FiltersTable filter = null;
		Session session = null;
		Connection connection = null;
		PreparedStatement pStatement = null;
		ResultSet rSet = null;
		try {
			session = this.openSession();
			connection = session.connection();
			StringBuffer str = new StringBuffer();
			// Looks up by id only; projectId selects the table qualifier and is not compared with
			// the row's project_id.
			str.append("select * from " + describe(projectId) + ".filters_table a where a.id=?");
			pStatement = connection.prepareStatement(str.toString());
			pStatement.setInt(1, filterId);
			rSet = pStatement.executeQuery();
			// At most one row is used, and null is returned when the id is absent.
			if (rSet.next()) {
				filter = new FiltersTable();
				filter.setId(rSet.getInt(1));
				filter.setUserId(rSet.getInt(2));
				filter.setProjectId(rSet.getInt(3));
				filter.setIsPublic(rSet.getByte(4));
				filter.setName(rSet.getString(5));
				filter.setFilterString(rSet.getString(6));
				filter.setFilterStringName(rSet.getString(7));
			}
		} finally {
			closeResources(rSet, pStatement, connection, session);
		}
		return filter;
	}

	public void deleteFilter(int filterId, Integer projectId) throws SQLException {
		Session session = null;
		Connection connection = null;
		Statement stm = null;
		try {
			session = this.openSession();
			connection = session.connection();
			stm = connection.createStatement();
			// Deleting an unknown id affects no rows and raises no error; the change is committed
			// before resources are closed.
			stm.executeUpdate("delete from " + describe(projectId) + ".filters_table where `id` = " + filterId);
			connection.commit();
		} finally {
			closeResources(null, stm, connection, session);
		}
	}

	/**
	 * Makes filterId the user's only is_public 1 filter in the project: the target gets 1 and the
	 * user's other is_public 1 filters get 0, all in one transaction.
	 */
	public void setDefaultFilter(int filterId, int userId, int projectId) throws SQLException {
		Session session = null;
		try {
			session = this.openSession();
			Transaction tx = session.beginTransaction();
			SQLQuery sqlQuery = session.createSQLQuery("select * from " + describe(projectId)
														+ ".filters_table as ft where (ft.is_public=1 and ft.user_id="
														+ userId + " and project_id=" + projectId + ") or (ft.id="
														+ filterId + ")");
			sqlQuery.addEntity(FiltersTable.class);
			// For example, with the user's filters 3 and 5 at is_public 1 and filterId 7, rows 3,
			// 5 and 7 come back; 3 and 5 are set to 0 and 7 is set to 1.
			List list = sqlQuery.list();
			if (list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					FiltersTable filterTable = (FiltersTable) list.get(i);
					if (filterTable.getId() == filterId) {
						filterTable.setIsPublic((byte) 1);
					} else {
						filterTable.setIsPublic((byte) 0);
					}
					// the row is in the project's schema, not in the mapping's default one
					session.createSQLQuery("update " + describe(projectId) + ".filters_table set is_public=? where id=?")
							.setParameter(0, filterTable.getIsPublic()).setParameter(1, filterTable.getId()).executeUpdate();
					// Evicting detaches the modified entity so that the commit does not flush it
					// through the mapping; the native update above is the only write.
					session.evict(filterTable);
				}
			}
			tx.commit();
		} catch (Exception e) {
			logger.error(e.getMessage());
		} finally {
			closeSession(session);
		}
	}

	public List listByFilterString(String field, int projectId) throws SQLException {
		Query filterTable = null;
		Session session = null;
		try {
			session = this.openSession();
			StringBuffer filterQuery = new StringBuffer();
			filterQuery.append("select * from " + describe(projectId) + ".bug_table a where a.project_id = ");
			// The caller's text is appended verbatim after the project condition, so it has to
			// begin with its own connector, such as " and ...".
			filterQuery.append(projectId).append(field);
			logger.info(filterQuery.toString());
			filterTable = session.createSQLQuery(filterQuery.toString()).addEntity(BugTable.class);
			// Only the first ten matching rows are returned, mapped onto BugTable.
			filterTable.setFirstResult(0).setMaxResults(10);
			return filterTable.list();
		} finally {
			closeSession(session);
		}
	}
}
