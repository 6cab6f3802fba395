package org.rennotra.hibernate.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

import org.hibernate.HibernateException;
import org.hibernate.Session;
import org.rennotra.hibernate.mapping.User;

public class UserDAO extends BaseDAO {

	/**
	 * 批量添加用户，在调用者的连接上执行，由调用者提交
	 */
	public boolean addUserSet(User[] user, int batchSize, Connection connection) {
		PreparedStatement stmt = null;
		boolean flag = true;
		try {
			stmt = connection.prepareStatement("insert into user(userid,name,roleid) values(?,?,?)");
			for (int i = 0; i < user.length; i++) {
				stmt.setInt(1, user[i].getUserid());
				stmt.setString(2, user[i].getName());
				// Every user must have a role, or this throws NullPointerException.
				stmt.setInt(3, user[i].getRole().getRoleid());
				stmt.addBatch();
				// Sends at i = batchSize, 2*batchSize, and so on. With batchSize 100, the first
				// send holds 101 rows. batchSize must be positive, since 0 throws
				// ArithmeticException at i = 1.
				if (i == 0 || i % batchSize != 0)
					continue;
				stmt.executeBatch();
			}
			// Sends the rows left after the last full batch.
			stmt.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
			flag = false;
		} finally {
			// Only the statement is closed; the connection stays with the caller.
			closeResources(null, stmt, null, null);
		}
		return flag;
	}

	public boolean addUser(User user) {
		try {
			// No flush or transaction here, so the insert happens when the session flushes.
			getSession().save(user);
			return true;
		} catch (HibernateException e) {
			e.printStackTrace();
		}
		return false;
	}

	public boolean updateUser(User user) {
		try {
			getSession().update(user);
			return true;
		} catch (HibernateException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除用户；调用者不开事务，故在此 flush
	 */
	public boolean deleteUser(User user) {
		try {
			Session session = getSession();
			session.delete(user);
			// The caller opens no transaction, so without this flush the delete would not reach
			// the database.
			session.flush();
			return true;
		} catch (HibernateException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 清空用户表，在 session 的连接（及其事务）上执行
	 */
	public boolean deleteAllUser() {
		Statement ss = null;
		try {
			// Uses the session's own connection, so the delete joins whatever transaction that
			// connection is in. Only the statement is closed.
			ss = getSession().connection().createStatement();
			ss.executeUpdate("delete from user");
			return true;
		} catch (HibernateException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeResources(null, ss, null, null);
		}
		return false;
	}

	public User queryUserById(Integer userId) {
		try {
			// get returns null for a missing row. An error also returns null, so callers cannot
			// tell the two apart.
			return (User) getSession().get(User.class, userId);
		} catch (HibernateException e) {
			e.printStackTrace();
		}
		return null;
	}
}
