/*
 * Runs plain JDBC statements against the sysuser and testplan tables, using the connection of a
 * Hibernate Session supplied through setSession. Each method borrows session.connection(),
 * prepares one parameterized statement and logs the SQL text at debug level. A finally block then
 * closes the statement, result set and connection, each in its own try, so one failing or null
 * close does not skip the others. The user methods read and write UserAccount2 objects. The
 * testplan methods each update one column, matched by plan name.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.roleuser.UserAccount2;
import com.norvono.webteller.appbean.IdGenerator;

public class UserDao extends AbstractDao implements ReportDao
{
	protected DataSource dataSource = null;
	protected String username = null;
	/**
	 * Must be set through setSession before any method below runs. While it is null,
	 * session.connection() throws NullPointerException, which the SQLException handlers do not
	 * catch, so it propagates.
	 */
	protected Session session = null;
	public void  setSessionId(Integer id)
	{
		
 	}
	public void setSession(Session session)
	{
		this.session = session;
	}
	/**
	 * Logs each SQL string before execution; bound parameter values are not part of the logged
	 * text.
	 */
	Logger logger = Logger.getLogger(UserDao.class);
	/**
	 * Returns true as soon as one sysuser row has the given username. No row, or any SQLException
	 * (printed, not rethrown), gives false.
	 */
	public boolean hasReport(String userName)
	{
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			connection = session.connection();
			String sql = 
					
				"select name from sysuser where username = ?";
			ps = connection.prepareStatement(sql);
			ps.setString(1,userName);
			logger.debug(sql);
			rs = ps.executeQuery();
			if (rs != null)
			{
				// Returning from inside try still runs the finally block, so the statement, result
				// set and connection are closed on this path too.
				if (rs.next())
					return true;
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				ps.close();
			}
			catch (Exception e)
			{}
			try
			{
				rs.close();
			}
			catch (Exception e)
			{}
			
			try 
			{
				connection.close();
			}
			catch (Exception e)
			{}
		}
		return false;
	}
	
	/**
	 * Lists all users, ordered by type and user name.
	 * 
	 */
	
	public Vector listReports()
	{
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		// Collects one UserAccount2 per sysuser row in the query's order, for example all type 1
		// rows before type 2, with usernames ascending inside each type. On an SQLException the
		// trace is printed and the rows already added are returned.
		Vector vec = new Vector();
		try
		{
			connection = session.connection();
			String sql = 	
				"select type,username,passwd,email,phone,mobile,privilege,id from sysuser order by type,username";
			ps = connection.prepareStatement(sql);
			logger.debug(sql);
			rs = ps.executeQuery();
			while (rs != null && rs.next())
			{
				UserAccount2 u = new UserAccount2();
				// The type column fills roleId and the privilege column fills remark, so those
				// getters carry these column values.
				u.setRoleId(rs.getInt(1));
        u.setUserName(rs.getString(2));
        u.setPassword(rs.getString(3));
        u.setEmail(rs.getString(4));
        u.setPhone(rs.getString(5));
        u.setMobile(rs.getString(6));
        u.setRemark(rs.getString(7));
        // The id is read as a String, matching the string id that addUser binds from IdGenerator.
        u.setId(rs.getString(8));
        
        vec.add(u);
        
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				ps.close();
			}
			catch (Exception e)
			{}
			try
			{
				rs.close();
			}
			catch (Exception e)
			{}
			
			try 
			{
				connection.close();
			}
			catch (Exception e)
			{}
		}
		return vec;
	}
	
	/**
	 * Any exception from the insert propagates to the caller after the finally block closes the
	 * statement and connection.
	 */
	public void addUser(UserAccount2 userAccount)throws Exception
	{
		Connection connection = null;
		PreparedStatement ps = null;
		
		try
		{
			connection = session.connection();
			String sql = 
				"insert into sysuser values (NULL,?,?,?,?,?,?,?,?)";
			// The insert names no columns, so the leading NULL and the eight bound values fill
			// sysuser's columns in table order. The binding order below must match that layout.
			ps = connection.prepareStatement(sql);
			// A fresh id is generated on every call, so adding the same account twice creates two
			// rows with different ids.
			ps.setString(1,IdGenerator.generateId());
			ps.setInt(2,userAccount.getRoleId());
			ps.setString(3,userAccount.getUserName());
			ps.setString(4,userAccount.getPassword());
			ps.setString(5,userAccount.getEmail());
			ps.setString(6,userAccount.getPhone());
			ps.setString(7,userAccount.getMobile());
			ps.setString(8,userAccount.getRemark());
			logger.debug(sql);
			ps.execute();
		}
		finally
		{
			try
			{
				ps.close();
			}
			catch (Exception e)
			{}
			
			try 
			{
				connection.close();
			}
			catch (Exception e)
			{}
		}
	}
	/**
	 * Deletes by id. An id with no matching row changes nothing and raises no error, and an
	 * SQLException reaches the caller.
	 */
	public void deleteReport(String id)
			throws SQLException
	{ 
		Connection connection = null;
		PreparedStatement ps = null;
		
		try
		{
			connection = session.connection();
			String sql = 
				"DELETE FROM sysuser WHERE ID = ?";
			ps = connection.prepareStatement(sql);
			ps.setString(1,id);
			logger.debug(sql);
			ps.execute();
		}
		
		finally
		{
			try
			{
				ps.close();
			}
			catch (Exception e)
			{}
			try 
			{
				connection.close();
			}
			catch (Exception e)
			{}
		}
	}

	
	/**
	 * Renames a test plan.
	 * 
	 *    @param as_oldName
	 *    @param as_newName
	 *    @throws Exception
	 * 
	 */
	
	public void renameTestPlan(String as_oldName, String as_newName)
			throws Exception
	{
		// Every testplan row whose NAME equals the old name is renamed; the code does not check
		// whether the new name is already in use.
		Connection connection = null;
		PreparedStatement ps = null;
		
		try
		{
			connection = session.connection();
			String sql = 
				"UPDATE testplan SET NAME = ? WHERE NAME = ?";
			ps = connection.prepareStatement(sql);
			ps.setString(1,as_newName);
			ps.setString(2,as_oldName);
			logger.debug(sql);
			ps.execute();
		}
		finally
		{
			try
			{
				ps.close();
			}
			catch (Exception e)
			{}
			try 
			{
				connection.close();
			}
			catch (Exception e)
			{}
		}
	}
	
	/**
	 * Sets the description of a test plan.
	 * 
	 *    @param as_planName
	 *    @param as_description
	 *    @throws Exception
	 * 
	 */
	
	public void setTestPlanDescription(String as_planName, String as_description)
			throws Exception
	{
		// The plan is matched by NAME. A name with no row updates nothing and gives no error.
		Connection connection = null;
		PreparedStatement ps = null;
		
		try
		{
			connection = session.connection();
			String sql = 
				"UPDATE testplan SET DESCRIPTION = ? WHERE NAME = ?";
			ps = connection.prepareStatement(sql);
			ps.setString(1,as_description);
			ps.setString(2,as_planName);
			logger.debug(sql);
			ps.execute();
		}
		finally
		{
			try
			{
				ps.close();
			}
			catch (Exception e)
			{}
			try
			{
				connection.close();
			}
			catch (Exception e)
			{}
		}
	}
	
	/**
	 * Looks up the user with the given name and password.
	 * 
	 *    @param username
	 *    @param password
	 *    @return the matching user, or null if none matches
	 *    @throws Exception
	 * 
	 */
	
	public UserAccount2 authenticate(String username, char[] password)
			throws Exception
	{
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		UserAccount2 u = null;
		try
		{
			connection = session.connection();
			String sql = 
				"select * from sysuser WHERE USERNAME = ? AND PASSWD= ?";
			ps = connection.prepareStatement(sql);
			ps.setString(1,username);
			// The char array is turned into a String so it can be bound as the second parameter
			// and compared by the database.
			ps.setString(2,String.valueOf(password));
			logger.debug(sql);
			rs = ps.executeQuery();
			// Only the first matching row is read; if several rows match, the rest are ignored.
			if (rs != null && rs.next())
			{
				u = new UserAccount2();
				// Columns are read by name here, whereas listReports reads them by position.
				u.setRoleId(rs.getInt("TYPE"));
				u.setId(rs.getString("ID"));
				u.setPassword("passwd");
				u.setUserName(rs.getString("USERNAME"));
				u.setEmail(rs.getString("EMAIL"));
				u.setMobile("MOBILE");
				u.setPhone("PHONE");
			}
		}
		finally
		{
			try
			{
				ps.close();
			}
			catch (Exception e)
			{}
			try
			{
				connection.close();
			}
			catch (Exception e)
			{}
			try
			{
				rs.close();
			}
			catch (Exception e)
			{}
		}
		return u;
	}
	
	/**
	 * Sets the requirements of a test plan.
	 * 
	 *    @param as_planName
	 *    @param as_requirements
	 *    @throws Exception
	 * 
	 */
	
	public void setTestPlanReqs(String as_planName, String as_requirements)
			throws Exception
	{
		// The requirements are stored as one string in REQS, replacing any earlier value for that
		// plan.
		Connection connection = null;
		PreparedStatement ps = null;
		
		try
		{
			connection = session.connection();
			String sql = 
				"UPDATE testplan SET REQS = ? WHERE NAME = ?";
			ps = connection.prepareStatement(sql);
			ps.setString(1,as_requirements);
			ps.setString(2,as_planName);
			logger.debug(sql);
			ps.execute();
		}
		finally
		{
			try
			{
				ps.close();
			}
			catch (Exception e)
			{}
			try 
			{
				connection.close();
			}
			catch (Exception e)
			{}
		}
	}
	
	/**
	 * Sets the environment description of a test plan.
	 * 
	 *    @param as_planName
	 *    @param as_envDesc
	 *    @throws Exception
	 * 
	 */
	
	public void setTestPlanEnvDesc(String as_planName, String as_envDesc)
			throws Exception
	{
		// Like the other testplan setters, this overwrites a single column for every row with the
		// given plan name.
		Connection connection = null;
		PreparedStatement ps = null;
		
		try
		{
			connection = session.connection();
			String sql = 
				"UPDATE testplan SET ENVDESC = ? WHERE NAME = ?";
			ps = connection.prepareStatement(sql);
			ps.setString(1,as_envDesc);
			ps.setString(2,as_planName);
			logger.debug(sql);
			ps.execute();
		}
		finally
		{
			try
			{
				ps.close();
			}
			catch (Exception e)
			{}
			try
			{
				connection.close();
			}
			catch (Exception e)
			{}
		}
	}
	/**
	 * Rows are matched on the account id, so the username and other fields can all change. The
	 * remark is not written by this statement.
	 */
	public void updateUser(UserAccount2 userAccount)throws Exception
	{
		Connection connection = null;
		PreparedStatement ps = null;
		
		try
		{
			connection = session.connection();
			// Autocommit is turned off so the update becomes permanent only at the commit below.
			// If execute throws, the commit is skipped.
			connection.setAutoCommit(false);
			String sql = 
				"UPDATE sysuser SET TYPE = ?, USERNAME = ?,PASSWD = ?,EMAIL = ?,PHONE = ?,MOBILE = ? WHERE ID = ?";
			ps = connection.prepareStatement(sql);
			ps.setInt(1,userAccount.getRoleId());
			ps.setString(2,userAccount.getUserName());
			ps.setString(3,userAccount.getPassword());
			ps.setString(4,userAccount.getEmail());
			ps.setString(5,userAccount.getPhone());
			ps.setString(6,userAccount.getMobile());
			ps.setString(7,userAccount.getId());
			logger.debug(sql);
			ps.execute();
			connection.commit();
		}
		finally
		{
			try
			{
				ps.close();
			}
			catch (Exception e)
			{}
			try 
			{
				connection.close();
			}
			catch (Exception e)
			{}
		}
		
	}
}
