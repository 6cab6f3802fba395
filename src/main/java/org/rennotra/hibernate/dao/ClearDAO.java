/*
 * Empties every workflow, user and group table with TRUNCATE statements on the Hibernate session's
 * JDBC connection, then resets a flag in the persistensed table. The method returns true only if
 * every statement runs.
 */
package org.rennotra.hibernate.dao;

import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * 一个全新运行程序的类，运行它可以清空数据库中所有的表
 * 
 * 
 */
public class ClearDAO extends BaseDAO {
	/**
	 * 清空整个simpleworkflow的数据库中所有的表
	 * 
	 * @return - 如果成功完成，那么返回 true
	 * 
	 */
	public boolean clearAllData() {
		Session session = null;
		Statement stmt = null;
		try {
			session = this.getSession();
			stmt = session.connection().createStatement();

			// Link tables such as acttransitionto and actpriviousactivity are emptied before
			// activity, and activity before workflow, which it references through workflowid; keep
			// this order when adding tables.
			stmt.execute("truncate table attachment");

			stmt.execute("truncate table history");

			stmt.execute("truncate table acttransitionto");

			stmt.execute("truncate table nextstatus");

			stmt.execute("truncate table actpriviousactivity");
			stmt.execute("truncate table rtpriviousactivity");
			stmt.execute("truncate table rttransitionto");

			// Backticks quote table names so that words such as group parse as identifiers.
			stmt.execute("truncate table `status`");

			stmt.execute("truncate table route");
			
			stmt.execute("truncate table appdata");

			stmt.execute("truncate table activity");

			stmt.execute("truncate table workflow");

			stmt.execute("truncate table usergroupref");

			stmt.execute("truncate table `user`");

			stmt.execute("truncate table `group`");

			stmt.execute("truncate table `role`");

			// If any statement throws, the tables already truncated stay empty and the method
			// returns false.
			stmt.execute("update persistensed set ifpsersistensed = 0 where psersistenseid = 1");

			return true;
		} catch (HibernateException e) {
			e.printStackTrace();
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
