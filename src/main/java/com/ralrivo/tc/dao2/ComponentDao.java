/*
 * Stores and reads project-scoped rows of a component table, and of a manualcomponent table, for
 * callers that work with TestCaseNode trees and string lists. Each public method without a
 * Connection parameter asks the Hibernate session set by setSession for a JDBC connection, hands
 * it to a worker method of this class that does take a Connection, and closes it in a finally
 * block. Component rows carry a rootname, a groupname and an optional modulename with script,
 * data, version, runner and rqid columns, and a row whose modulename is null stands for a group
 * with no module. Most workers print their SQL to standard output and print and swallow
 * SQLExceptions, returning their starting value, while countMatching, writeBatch and importTable
 * let SQL failures reach the caller. setSession must run before any connection-opening method.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.TestCaseDao2;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.Contact;
import com.lormeria.testcase.TestCaseNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import net.sf.json.JSONArray;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ComponentDao extends UserScopedDao implements TestCaseDao2
{
	/**
	 * Used only by writeBatch to record the values bound for a module update at debug level.
	 */
	Logger logger = Logger.getLogger(ComponentDao.class);
	
	/**
	 * Source of every connection the session-based methods open; until setSession assigns it,
	 * those methods cannot obtain a connection.
	 */
	protected Session session = null;
	private DataSource dataSource = null;
	
  
	/**
	 * Ignores its argument; the project is passed per call as projectId instead.
	 */
	public void setProjectName(String projectName) {

	}

	/**
	 * Stores the session from which the connection-opening methods below request their JDBC
	 * connections.
	 */
	@Override
	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * 执行传入的SQL语句
	 */
	public boolean hasEntry(String sql, String projectId)
	{
		// Runs the caller's SQL text unchanged through existsIn and answers whether it produced at
		// least one row; the connection is closed afterwards whatever the outcome.
		Connection conn = null;
		try
		{
			conn = session.connection();
			return existsIn(sql, conn, projectId);
		}
		finally
		{
			// conn is still null if session.connection() threw; the empty catch absorbs the failed
			// close so the original exception is the one that propagates.
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * 插入记录
	 * @param path
	 */
	public void insertRecord(TestCaseNode path,String projname, String groupname, String projectId) throws Exception
	{
		// Delegates to countMatching, so the node becomes one module row under groupname with
		// projname as rootname; neither method catches SQL failures, so they reach the caller.
		Connection conn = null;
		try
		{
			conn = session.connection();
			countMatching(path,projname,groupname, conn, projectId);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	/*
	 * 插入分组记录
	 */
	public void updateRecord(TestCaseNode path,String projname, String projectId)
	{
		// Adds a group-only row through bindValue: the node's name becomes groupname and the
		// module columns are left null; failures are printed rather than thrown.
		Connection conn = null;
		try
		{
			conn = session.connection();
			bindValue(path, projname, conn, projectId);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	public TestCaseNode findByName(String projectName)
	{
		// The argument is bound by fetchOne as the project_Id filter, and the result is the full
		// root, group and module tree of that project.
		Connection conn = null;
		try
		{
			conn = session.connection();
			return fetchOne(conn, projectName);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	public TestCaseNode findModule(String groupName, String projectId)
	{
		// fetchByKey matches groupName against the modulename column; an unmatched name yields an
		// unnamed TestCaseNode rather than null.
		Connection conn = null;
		try
		{
			conn = session.connection();
			return fetchByKey(groupName, conn, projectId);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 按类型删除分组或模块记录
	 * 
	 * @param obj 映射的对象
	 */
	public void saveIndexed(TestCaseNode obj, int type, String projectId)
	{
		// Deletes through writeRow: type 1 removes every row of the group named by obj, type 2
		// every row whose module has that name, and other type values delete nothing.
		Connection conn = null;
		try
		{
			conn = session.connection();
			writeRow(obj, type, conn, projectId);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 更新分组或模块记录
	 * 
	 * @param projectId
	 *            工程名称
	 * @throws Exception
	 */
	public void saveTyped(TestCaseNode path, String projname, int type, String projectId) throws Exception
	{
		// Updates through writeBatch: type 1 renames group projname to the node's name, type 2
		// rewrites the module row named projname with the node's fields; exceptions reach the
		// caller.
		Connection conn = null;
		try
		{
			conn = session.connection();
			writeBatch(path, projname, type, conn, projectId);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	public void applyToRow(TestCaseNode path,int type,  String projectId)
	{
		// Through writeBatchIndexed, type 1 stores the node's script name and type 2 its data
		// name; type 2 reads the group from the node's parent, so the node must have one.
		Connection conn = null;
		try
		{
			conn = session.connection();
			writeBatchIndexed(path, type, conn, projectId);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 功能：绑定需求列表与功能模块
	 * 
	 * @param projectId
	 */
	public void addLink(String group, String module, int positInt, String projectId)
	{
		// Sets the rqid of the named module to positInt via insertLinked; the update is matched on
		// modulename and project only.
		Connection conn = null;
		try
		{
			conn = session.connection();
			insertLinked(group, module, positInt, conn, projectId);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 根据需求id，返回关联的组件
	 */
	public Vector listByProject(int rqid, String projectId)
	{
		// Returns "group->module" strings for every row of the project whose rqid equals the given
		// id, as built by listIds.
		Connection conn = null;
		try
		{
			conn = session.connection();
			return listIds(rqid, conn, projectId);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	public Vector filterNames(Vector comps,String projectId)
	{
		// Each element of comps must be a String containing "_" followed later by "->";
		// loadMatching takes the text between them as an rqid and collects the modules linked to
		// it.
		Connection conn = null;
		try
		{
			conn = session.connection();
			return loadMatching(comps, conn, projectId);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	
	public String[] splitValues(String projectId)
	{
		// Yields all module names of the project sorted by name, or an empty array when the
		// queries fail.
		Connection conn = null;
		try
		{
			conn = session.connection();
			//查询component表，返回数据
			//查询：传递的显示内容的name
			return listColumns(conn, projectId);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Description:人工模块逻辑结构树，
	 * 
	 * @param v
	 * @param projectId
	 */
	public Vector buildRows(Vector v,String projectId)
	{
		// v holds module names to leave out; loadRecords passes an empty filter, so no
		// name-pattern clause is added.
		Connection conn = null;
		try
		{
			conn = session.connection();
			return loadRecords(v,conn, projectId);
		}
		finally
		{
			try
			{
				conn.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * <br>
	 * 功能： 判断名称在查询的表中是否已经存在
	 * 
	 * @param type
	 *            为1时按分组名查询，否则按模块名查询
	 * @return boolean 表在在时，返回true，否则返回false
	 */
	public boolean exists(String name, int type, Connection conn, String projectId)
	{
		// Type 1 looks the name up in groupname, any other type in modulename; a single matching
		// row is enough for true, and a query failure is printed and answered with false.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		boolean flag = false;
		try
		{
			if (type == 1)
			{
				sql = "select groupname from component where project_Id = ? and groupname = ?";
			}
			else
			{
				sql = "select groupname from component where project_Id = ? and modulename = ?";
			}
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, name);
			System.out.println("sql:" + sql);
			rs = stmt.executeQuery();
			if (rs != null && rs.next())
			{
				flag = true;
			}
		}
		catch (SQLException sqlException)
		{
			sqlException.printStackTrace();
		}
		finally
		{
			// rs and stmt are closed in separate try blocks so a failure on one still lets the
			// other close; both are still null if prepareStatement threw, and the empty catches
			// absorb that.
			try
				{rs.close();}
			catch (Exception e)
			{
			}
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
		}
		return flag;
	}

	/**
	 * 从数据库加载第一个模块
	 * 
	 * @param projectId
	 *            工程Id
	 * @return TestCaseNode 模块节点
	 */
	public TestCaseNode findFirst(String compname, Connection conn, String projectId)
	{
		// Rows are ordered by groupname, so the node is built from the module's row with the
		// lowest group name; position and runnerId both take the runnerid column.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		TestCaseNode curNode = null;
		String sql = null;
		try
		{
			sql = "select * from component where project_Id = ? and modulename = ? order by groupname";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, compname);
			System.out.println("sql:" + sql);
			rs = stmt.executeQuery();
			// When no row matches, reading columns with no current row throws SQLException under
			// JDBC, the catch prints it, and curNode is returned as null.
			if (rs.next())
			{
				curNode = new TestCaseNode();
			}
			curNode = new TestCaseNode(rs.getString("modulename"));
			curNode.setVersion(rs.getString("version"));
			curNode.setDescription(rs.getString("description"));
			curNode.setResult(rs.getString("scriptname"));
			curNode.setDescription(rs.getString("dataname"));
			curNode.setRunnerId(rs.getInt("runnerid"));
			curNode.setPosition(rs.getInt("runnerid"));
		}
		catch (SQLException sqlException)
		{
			sqlException.printStackTrace();
			System.err.println("to start");
		}
		finally
		{
			try
				{rs.close();}
			catch (Exception e)
			{
			}
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
		}
		return curNode;
	}

	public void setContext(String context) {

	}

	/**
	 * 功能：从数据库中删除分组或模块记录
	 * 
	 * @param path
	 *            要删除的节点
	 * @param type
	 *            节点的类型
	 * @param conn
	 *            数据库的连接
	 * @param projectId
	 */
	public void writeRow(TestCaseNode path, int type, Connection conn, String projectId)
	{
		// The two type tests are independent ifs, but a type can satisfy at most one, so at most
		// one delete statement runs per call; any exception, a null path included, is printed and
		// swallowed.
		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			if (type == 1)
			{
				sql = "delete from component where groupname = ? and project_Id = ?";
				System.out.println("sql:" + sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, path.getName());
				stmt.setString(2, projectId);
				stmt.execute();
			}
			if (type == 2)
			{
				sql = "delete from component where modulename = ? and project_Id = ?";
				System.out.println("sql:" + sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, path.getName());
				stmt.setString(2, projectId);
				stmt.execute();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
		}
	}

	/*
	 * 功能：用于查表
	 */
	public boolean existsIn(String sql, Connection conn, String projectId)
	{
		// Executes arbitrary SQL text on a plain Statement; flag is true only when execute reports
		// a result set and that set has a first row, so an update statement yields false.
		Statement stmt = null;
		boolean flag = false;
		try
		{
			stmt = conn.createStatement();
			System.out.println("sql:" + sql);
			flag = stmt.execute(sql) && stmt.getResultSet().next();
		}
		catch (SQLException sqle)
		{
			sqle.printStackTrace();
			// On failure a modal Swing error dialog is shown with the driver's message, the caller
			// then receives false.
			JOptionPane.showConfirmDialog(null, "Query Failed\n\n" + sqle.getLocalizedMessage(), "Error",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
		}
		return flag;
	}

	public Vector loadRecords(Vector v,Connection conn, String projectId)
	{
		// Equivalent to loadFiltered with no name pattern, only the exclusion list applies.
		return loadFiltered(v,"",conn, projectId);
	}
	
	/**
	 * 逻辑结构树
	 * 
	 * @param v
	 *            需要排除的模块名称
	 * @param filter
	 *            模块名称的过滤条件，为空时不过滤
	 * @param projectId
	 *            工程名称
	 * @return Vector
	 */
	public Vector loadFiltered(Vector v, String filter,Connection conn, String projectId)
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		StringBuffer buff = new StringBuffer();
		Vector returnVector = new Vector();
		int i = 0;
		try
		{
			// Only rows that have a module name and a non-empty scriptname qualify, so group-only
			// rows and modules without a script are not returned.
			buff.append("select runnerid,modulename,description,scriptname,dataname,version from component where project_Id = ?"
					+ " and modulename IS NOT NULL " + " and scriptname is not null " + "and scriptname<>''");
		// The pattern placeholder is appended before the exclusion list, which puts its parameter
		// at index 2 ahead of the excluded names; the binding code below follows the same order.
		if(!"".equals(filter))
			buff.append(" and modulename like ?");
			if (v != null && v.size() > 0)
			{
				// Emits one placeholder per element of v, e.g. three names give " and modulename
				// not in (?,?,?)"; this loop only counts elements, their values are bound later.
				String prefix = " and modulename not in (";
				for (Iterator it = v.iterator(); it.hasNext();)
				{
					it.next();
					if (i != 0)
					{
						prefix = prefix + ",?";
					}
					else
					{
						prefix = prefix + "?";
						i = 1;
					}
				}
				sql = prefix + ")";
			}
			else
				sql = "";
			buff.append(sql).append("  order by modulename");
	
			stmt = conn.prepareStatement(buff.toString());
			// Indexes run project first, then the pattern if present, then each excluded name:
			// filter "lo" with two exclusions binds indexes 1 to 4.
			int index = 1;
			stmt.setString(index++, projectId);
			if(!"".equals(filter)){
				// char plus String concatenates, so filter "lo" becomes "%lo%", a contains match
				// on the module name.
				stmt.setString(index++, '%'+filter+'%');
			}
			if (v != null && v.size() > 0)
			{
				for (Iterator it = v.iterator(); it.hasNext();)
				{
					// Every element of v is cast to String; a different element type throws, which
					// the catch prints, returning the still empty vector.
					stmt.setString(index++, (String) it.next());
				}
			}
			System.out.println("sql:" + buff.toString());
			rs = stmt.executeQuery();
			while (rs.next())
			{
				// Columns are read by position in the select list: 1 runnerid, 2 modulename, 3
				// description, 4 scriptname, 6 version; dataname at 5 is not read.
				TestCaseNode node = new TestCaseNode(rs.getString(2));//runnerid, modulename,
																			// description, version
				node.setRunnerId(rs.getInt(1));
				node.setPosition(rs.getInt(1));
				node.setDescription(rs.getString(3));
				String pathName = rs.getString(4);
				node.setVersion(rs.getString(6));
				node.setType(2);
				// The script name is cut after its first and then its second "_": "g_m_run" gives
				// ms "m_run" and result "run"; a name without "_" is kept whole because indexOf
				// returns -1 and the cut starts at 0.
				if (pathName != null && !"".equals(pathName))
				{
					node.setPath(pathName);// scriptname
					//获取module scriptname
					String ms = pathName.substring(pathName.indexOf("_") + 1, pathName.length());
					node.setResult(ms.substring(ms.indexOf("_") + 1, ms.length()));
					// The description column value read above is replaced by the same script
					// suffix that becomes the result.
					node.setDescription(ms.substring(ms.indexOf("_") + 1, ms.length()));
				}
				returnVector.add(node);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try{stmt.close();}catch (Exception e)	{}
			try{rs.close();}catch (Exception e)	{}
		}
		// Prints the number of nodes collected to standard output.
		System.out.println("\u7f01\u52ea\u6b22\u93c1\u4f34\u567a\u951b??"+returnVector.size());
		return returnVector;
	}

	/**
	 * 返回工程中所有模块的名称
	 * 
	 * @param projectId
	 */
	public String[] listColumns(Connection conn, String projectId)
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		// Starts as an empty array so that a failure returns a non-null, zero-length result.
		String[] modules = new String[0];
		try
		{
			sql = "select count(*) from component where project_Id = ? and modulename IS NOT null";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			System.out.println("sql:" + sql);
			rs = stmt.executeQuery();
			// A count query returns one row, so the array is sized from it, possibly zero length,
			// and the second query fills it in modulename order under the same conditions.
			if (rs != null && rs.next() != false)
			{
				modules = new String[rs.getInt(1)];
				sql = "select modulename from component where project_Id = ?"
						+ " and  modulename IS NOT null order by modulename";
				// The counting statement is closed here before the variable is reused; the finally
				// block closes only the second statement.
				stmt.close();
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, projectId);
				System.out.println("sql:" + sql);
				rs = stmt.executeQuery();
				int i = 0;
				while (rs.next())
				{
					modules[i++] = rs.getString(1);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
			try
				{rs.close();}
			catch (Exception e)
			{
			}
		}
		return modules;
	}

	/**
	 * 按模块名称查询模块节点
	 * 
	 * @param targetName
	 * @param projectId
	 */
	public TestCaseNode fetchByKey(String targetName, Connection conn, String projectId)
	{
		// curNode starts unnamed, so an unmatched name or a query failure returns that empty node
		// rather than null.
		TestCaseNode root = null;
		TestCaseNode curNode = new TestCaseNode();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		try
		{
			sql = "select * from component where modulename = ? and project_Id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, targetName);
			stmt.setString(2, projectId);
			System.out.println("sql:" + sql);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				curNode = new TestCaseNode(rs.getString("modulename"));
				curNode.setRunnerId(rs.getInt("runnerid"));
				curNode.setPosition(rs.getInt("runnerid"));
				curNode.setDescription(rs.getString("description"));
				String pathName = rs.getString("scriptname");
				// Same script-name cut as in loadFiltered, e.g. "g_m_run" yields result "run", but
				// here the description column is kept.
				if (pathName != null && !"".equals(pathName))
				{
					curNode.setPath(pathName);// scriptname
					//获取module scriptname
					String ms = pathName.substring(pathName.indexOf("_") + 1, pathName.length());
					curNode.setResult(ms.substring(ms.indexOf("_") + 1, ms.length()));
				}
			}
		}
		catch (SQLException sqlException)
		{
			sqlException.printStackTrace();
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
			try
				{rs.close();}
			catch (Exception e)
			{
			}
		}
		return curNode;
	}

	/**
	 * 根据测试点中的需求id，返回关联的组件
	 * 
	 * @param testPoints
	 * @param projectId
	 */
	public Vector loadMatching(Vector testPoints, Connection conn, String projectId)
	{
		// One prepared statement serves every test point; both parameters are rebound on each pass
		// before it executes again.
		PreparedStatement stmt = null;
		String sql = null;
		String temp = null;
		Vector returnVector = new Vector();
		try
		{
			sql = "select * from component where project_Id = ? and rqid = ?";
			stmt = conn.prepareStatement(sql);
			int j = 0;
			while (j < testPoints.size())
			{
				temp = (String) testPoints.elementAt(j);
				// Takes the text after the first "_" and before "->", e.g. "tp_12->login" gives
				// "12"; without "->" the substring throws, the catch prints it, and rows gathered
				// so far are returned.
				temp = temp.substring(temp.indexOf("_") + 1, temp.indexOf("->"));
				stmt.setString(1, projectId);
				stmt.setString(2, temp);
				System.out.println("sql:" + sql);
				// Executing the statement again closes the previous pass's result set under JDBC
				// rules.
				ResultSet rs = stmt.executeQuery();
				while (rs.next())
				{
					// Entries use the "group->module" form that listIds also produces.
					returnVector.add(rs.getString("groupname") + "->" + rs.getString("modulename"));
				}
				j++;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
		}
		return returnVector;
	}

	/**
	 * 按名称过滤构建组件树
	 * 
	 * @param conn
	 *            数据库连接
	 * 
	 * @param projectId
	 *            工程名称
	 */
	public TestCaseNode searchComponents(Connection conn, String nodename, String projectId)
	{
		// Builds a root, group and module tree from rows sorted by groupname, so rows of one group
		// arrive together and a new group node starts whenever the name changes.
		TestCaseNode root = null;
		TestCaseNode tempNode = null;
		TestCaseNode tn = null;
		TestCaseNode tempNode2;
		String sql = null;
		PreparedStatement stmt = null;
		Vector testCases = new Vector();
		ResultSet rs = null;
		
		try
		{
			// An empty nodename selects every row of the project; otherwise a row qualifies when
			// its module or its group contains nodename.
			if(!"".equals(nodename)){
				sql = "select * from component where project_Id = ? and (modulename like ? or groupname like ?) order by groupname";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, projectId);
				stmt.setString(2, '%'+nodename+'%');
				stmt.setString(3, '%'+nodename+'%');

			}else{
				sql = "select * from component where project_Id = ? order by groupname";
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, projectId);

			}

			rs = stmt.executeQuery();
			System.out.println("sql:" + sql);
			
			// The first row is read separately to create the root and first group, and its module,
			// if any, is added to that group.
			if (rs.next())
			{
				// The root takes the first row's rootname; with no rows root stays null, the loop
				// below does not run, and null is returned.
				root = new TestCaseNode(rs.getString("rootname"));
				tempNode = new TestCaseNode(rs.getString("groupname"));
				root.addChild(tempNode);
				{
					// A row with a null modulename contributes only its group node.
					if (rs.getString("modulename") != null)
					{
						tn = new TestCaseNode(rs.getString("modulename"));
						tn.setVersion(rs.getString("version"));
						tn.setDescription(rs.getString("description"));
						tn.setResult(rs.getString("scriptname"));
						tn.setDescription(rs.getString("dataname"));
						tn.setRunnerId(rs.getInt("runnerid"));
						tn.setPosition(rs.getInt("runnerid"));
						tempNode.addChild(tn);
					}
				}

			}
			while (rs.next())
			{
				if(!"".equals(nodename)){
					// Rows (A,m1), (A,m2), (B,null) produce group A holding m1 and m2, then group
					// B with no children.
					if (tempNode.getName().equals(rs.getString("groupname")))
					{
						if (rs.getString("modulename") != null)
						{
							tn = new TestCaseNode(rs.getString("modulename"));
							tn.setVersion(rs.getString("version"));
							tn.setDescription(rs.getString("description"));
							tn.setResult(rs.getString("scriptname"));
							tn.setDescription(rs.getString("dataname"));
							tn.setRunnerId(rs.getInt("runnerid"));
							tn.setPosition(rs.getInt("runnerid"));
							tempNode.addChild(tn);
						}
					}
					else
					{
						tempNode2 = new TestCaseNode(rs.getString("groupname"));
						tempNode = tempNode2;
						root.addChild(tempNode);
						if (rs.getString("modulename") != null)
						{
							tn = new TestCaseNode(rs.getString("modulename"));
							tn.setVersion(rs.getString("version"));
							tn.setDescription(rs.getString("description"));
							tn.setResult(rs.getString("scriptname"));
							tn.setDescription(rs.getString("dataname"));
							tn.setRunnerId(rs.getInt("runnerid"));
							tn.setPosition(rs.getInt("runnerid"));
							tempNode.addChild(tn);
						}
					}
				}else{
					if (tempNode.getName().equals(rs.getString("groupname")))
					{
						//增加更新的节点的内容
						if (rs.getString("modulename") != null)
						{
							tn = new TestCaseNode(rs.getString("modulename"));
							tn.setVersion(rs.getString("version"));
							tn.setDescription(rs.getString("description"));
							tn.setResult(rs.getString("scriptname"));
							tn.setDescription(rs.getString("dataname"));
							tn.setRunnerId(rs.getInt("runnerid"));
							tn.setPosition(rs.getInt("runnerid"));
							tempNode.addChild(tn);
						}
					}
					else
					{
						tempNode2 = new TestCaseNode(rs.getString("groupname"));
						tempNode = tempNode2;
						root.addChild(tempNode);
						if (rs.getString("modulename") != null)
						{
							tn = new TestCaseNode(rs.getString("modulename"));
							tn.setVersion(rs.getString("version"));
							tn.setDescription(rs.getString("description"));
							tn.setResult(rs.getString("scriptname"));
							tn.setDescription(rs.getString("dataname"));
							tn.setRunnerId(rs.getInt("runnerid"));
							tn.setPosition(rs.getInt("runnerid"));
							tempNode.addChild(tn);
						}
					}
				}
			}
		}
		catch (SQLException sqlException)
		{
			sqlException.printStackTrace();
			// On a query failure the caller gets a childless root labelled with the localized
			// "MainPane.components" text.
			root = new TestCaseNode(LanguageBundle.translateDefault("MainPane.components"));
			System.err.println("to start");
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
			try
				{rs.close();}
			catch (Exception e)
			{
			}
		}
		return root;
	}

	/**
	 * 构建组件树结构
	 * 
	 * @param conn
	 *            数据库连接
	 * 
	 * @param projectId
	 *            工程名称
	 */
	public TestCaseNode fetchOne(Connection conn, String projectId)
	{
		// Builds the whole component tree of a project with the same grouping rule as
		// searchComponents, without a name filter.
		TestCaseNode root = null;
		TestCaseNode tn = null;
		TestCaseNode tn2 = null;
		TestCaseNode tn3 = null;
		String rootName = null;
		String sql = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
	
		try
		{
			sql = "select * from component where project_Id = ? order by groupname";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			System.out.println("sql:" + sql);
			rs = stmt.executeQuery();
			// The first row is read unconditionally; with no rows the column reads throw
			// SQLException and the catch returns the localized placeholder root.
			rs.next();
			{
				root = new TestCaseNode(rs.getString("rootname"));
				rootName = rs.getString("groupname");
				tn = new TestCaseNode(rootName);
				if (rs.getString("modulename") != null)
				{
					tn2 = new TestCaseNode(rs.getString("modulename"));
					tn2.setDescription(rs.getString("description"));
					tn2.setResult(rs.getString("scriptname"));
					tn2.setDescription(rs.getString("dataname"));
					tn2.setVersion(rs.getString("version"));
					// The rqid column is copied into the node's level for this first module node
					// only.
					tn2.setLevel(rs.getInt("rqid"));
					tn2.setRunnerId(rs.getInt("runnerid"));
					tn2.setPosition(rs.getInt("runnerid"));
					tn.addChild(tn2);
				}
				root.addChild(tn);
			}
			while (rs.next())
			{
				// A groupname equal to the current group's name appends to it, any other name
				// opens a new group node that later rows extend.
				if (tn.getName().equals(rs.getString("groupname")))
				{
					if (rs.getString("modulename") != null)
					{
						tn2 = new TestCaseNode(rs.getString("modulename"));
						tn2.setVersion(rs.getString("version"));
						tn2.setDescription(rs.getString("description"));
						tn2.setResult(rs.getString("scriptname"));
						tn2.setDescription(rs.getString("dataname"));
						tn2.setRunnerId(rs.getInt("runnerid"));
						tn2.setPosition(rs.getInt("runnerid"));
						tn.addChild(tn2);
					}
				}
				else
				{
					rootName = rs.getString("groupname");
					tn3 = new TestCaseNode(rootName);
					if (rs.getString("modulename") != null)
					{
						tn2 = new TestCaseNode(rs.getString("modulename"));
						tn2.setVersion(rs.getString("version"));
						tn2.setDescription(rs.getString("description"));
						tn2.setResult(rs.getString("scriptname"));
						tn2.setDescription(rs.getString("dataname"));
						tn2.setRunnerId(rs.getInt("runnerid"));
						tn2.setPosition(rs.getInt("runnerid"));
						tn3.addChild(tn2);
					}

					tn = tn3;
					root.addChild(tn);
				}
			}
		}
		catch (SQLException sqlException)
		{
			// Unlike searchComponents, the failure is not printed, only a marker line goes to
			// standard error.
			root = new TestCaseNode(LanguageBundle.translateDefault("MainPane.components"));
			System.err.println("to start");
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
			try
				{rs.close();}
			catch (Exception e)
			{
			}
		}
		return root;
	}

	public Vector listIds(int comname, Connection conn, String projectId)
	{

		PreparedStatement stmt = null;
		String sql = null;
		Vector returnVector = new Vector();
		try
		{
			// The int id is written into the SQL text; only project_Id is a bound parameter.
			sql = "select * from component where project_Id = ? and rqid = " + comname;
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, projectId);
			System.out.println("sql:" + sql);
			ResultSet rs = stmt.executeQuery();
			while (rs.next())
			{
				returnVector.add(rs.getString("groupname") + "->" + rs.getString("modulename"));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
		}
		return returnVector;
	}

	/**
	 * Inserts one module row under the given group, copying rootname from projectName; dataname is
	 * filled from getDataName. SQL failures propagate to the caller. Always
	 * returns 0.
	 */
	public int countMatching(TestCaseNode path,String projectName, String groupname, Connection conn, String projectId) throws Exception
	{
		PreparedStatement pstmt = null;
		String sql = null;
		try
		{
			// Nine placeholders match the nine listed columns in order, and rqid is not part of
			// the insert.
			sql = "insert into component ( project_Id,runnerid,rootname,groupname,modulename,description,scriptname,dataname,version ) values (?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, projectId);
			pstmt.setInt(2, path.getRunnerId());
			pstmt.setString(3, projectName);
			pstmt.setString(4, groupname);
			pstmt.setString(5, path.getName());
			pstmt.setString(6, path.getDescription());
			pstmt.setString(7, path.getScriptName());
			// Column 8 is dataname and is bound to the node's data name.
			pstmt.setString(8, path.getDataName());
			pstmt.setString(9, path.getVersion());
			System.out.println("sql:" + sql);
			pstmt.execute();
		}
		finally
		{
			try
				{pstmt.close();}
			catch (Exception e)
			{
			}
		}
		return 0;
	}

	/**
	 * 插入数据
	 */
	public void bindValue(TestCaseNode path, String projectName, Connection conn, String projectId)
	{
		PreparedStatement pstmt = null;
		String sql = null;
		try
		{
			// Columns 5 to 9 are bound to null, producing the group-only row shape that
			// searchComponents and fetchOne read as a group without a module.
			sql = "insert into component ( project_Id,runnerid,rootname,groupname,modulename,description,scriptname,dataname,version ) values (?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, projectId);
			pstmt.setInt(2, path.getRunnerId());
			pstmt.setString(3, projectName);
			pstmt.setString(4, path.getName());
			pstmt.setString(5, null);
			pstmt.setString(6, null);
			pstmt.setString(7, null);
			pstmt.setString(8, null);
			pstmt.setString(9, null);
			System.out.println("sql:" + sql);
			pstmt.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
				{pstmt.close();}
			catch (Exception e)
			{
			}
		}
	}

	public void writeBatch(TestCaseNode path, String projname, int type, Connection conn, String projectId)
			throws Exception
	{
		PreparedStatement pstmt = null;
		String sql = null;
		try
		{
			sql= null;
			// Type 1 renames every row of the group, module rows included, so existing modules
			// stay under the renamed group.
			if (type == 1)
			{
				sql = "update component set groupname = ? where groupname = ? and project_Id = ?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, path.getName());
				pstmt.setString(2, projname);
				pstmt.setString(3, projectId);
				System.out.println("sql:" + sql);
				pstmt.execute();
			}
			else if (type == 2)
			{
				// Type 2 rewrites runnerid, name, version, description and scriptname of rows
				// whose modulename is projname; dataname and the group are left as they are.
				sql = "UPDATE component SET RUNNERID=?, modulename = ? "
						+ ", version = ? " 
						+", description = ? "
						+", scriptname=? "
						+"WHERE MODULENAME = ? and project_Id=?";
				pstmt = conn.prepareStatement(sql);
				logger.debug(String.format("[%d][%s][%s][%s][%s][%s]",
						path.getRunnerId(),
						path.getName(),
						path.getVersion(),
						path.getDescription(),
						path.getScriptName(),
						path.getName()
						));
				// columnIndex counts up so the seven bindings follow the placeholders: five SET
				// values, then the old name, then the project.
				int columnIndex = 1;
				pstmt.setInt(columnIndex++, path.getRunnerId());
				pstmt.setString(columnIndex++, path.getName());
				pstmt.setString(columnIndex++, path.getVersion());
				pstmt.setString(columnIndex++, path.getDescription());
				pstmt.setString(columnIndex++, path.getScriptName());
				pstmt.setString(columnIndex++, projname);
				pstmt.setString(columnIndex++, projectId);
				pstmt.execute();
			}
		}
		finally
		{
			try
				{pstmt.close();}
			catch (Exception e)
			{
			}
		}
	}
	
	public void writeBatchIndexed(TestCaseNode path, int type, Connection conn, String projectId)
	{
		PreparedStatement stmt = null;
		String sql = null;
		// temNode is read only by type 2, where its name narrows the update to the module under
		// that group.
		TestCaseNode temNode = (TestCaseNode) path.getParent();
		try
		{
			sql = null;
			if (type == 1)
			{
				// Type 1 updates the script of every row carrying this module name in the project,
				// whatever its group.
				sql = "update component set scriptname = ? where modulename = ? and project_Id = ?";
				System.out.println("sql:" + sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, path.getScriptName());
				stmt.setString(2, path.getName());
				stmt.setString(3, projectId);
				stmt.executeUpdate();
			}
			if (type == 2)
			{
				sql = "update component set dataname = ? where groupname = ? and modulename = ? and project_Id = ?";
				System.out.println("sql:" + sql);
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, path.getDataName());
				stmt.setString(2, temNode.getName());
				stmt.setString(3, path.getName());
				stmt.setString(4, projectId);
				stmt.executeUpdate();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
		}
	}

	public void insertLinked(String glableName, String compname, int posit, Connection conn, String projectId)
	{
		PreparedStatement stmt = null;
		String sql = null;
		try
		{
			sql = null;
			// posit is written into the SQL as a quoted literal, so 7 becomes rqid = '7'.
			sql = "update component set rqid = '" + posit + "'" + " where modulename = ? and project_Id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, compname);
			stmt.setString(2, projectId);
			System.out.println("sql:" + sql);
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * 按模块名称模糊查询分组和模块
	 * 
	 * @param nodeName
	 * @param projectId
	 */
	public Vector queryList(String nodeName, Connection conn, String projectId)
	{
		// Returns {groupname, modulename} pairs for modules whose name contains nodeName, ordered
		// by group.
		Vector returnVector = new Vector();
		String sql = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			sql = "select * from component where modulename like ? and project_Id = ? order by groupname";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, "%" + nodeName + "%");
			stmt.setString(2, projectId);
			System.out.println("sql:" + sql);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				returnVector.add(new String[] { rs.getString("groupname"), rs.getString("modulename") });
			}
		}
		catch (SQLException sqlException)
		{
			sqlException.printStackTrace();
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
			try
				{rs.close();}
			catch (Exception e)
			{
			}
		}
		return returnVector;
	}

	public Vector listAll(String compname, Connection conn, String projectId)
	{
		Vector returnVector = new Vector();
		String sql = null;
		PreparedStatement stmt = null;
		try
		{
			// Only module rows count; an entry may be null when a module has no script name.
			sql = "select scriptname from component where groupname = ? and project_Id = ? and modulename is not null" ;
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, compname);
			stmt.setString(2, projectId);
			System.out.println("sql:" + sql);
			ResultSet rs = stmt.executeQuery();
			while (rs.next())
			{
				returnVector.add(rs.getString(1));
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
		}
		return returnVector;
	}

	/**
	 * 批量插入人工组件数据
	 */
	public void importTable(String tableName, String[][] columns, Connection conn, String projectId) throws Exception
	{

		PreparedStatement pstmt = null;
		String sql = null;
		try
		{
			// Six positional columns: a row number, the project, the table name and three values
			// from each input row, so each columns[i] needs at least three entries.
			sql = "insert into manualcomponent values (?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < columns.length; i++)
			{
				String column[] = columns[i];
				pstmt.setInt(1, i + 1);
				pstmt.setString(2, projectId);
				pstmt.setString(3, tableName);
				pstmt.setString(4, column[0]);
				pstmt.setString(5, column[1]);
				pstmt.setString(6, column[2]);
				pstmt.addBatch();
				// With 25 rows, the batch is sent at i = 10 (rows 1 to 11) and i = 20 (rows 12 to
				// 21), and the call after the loop sends the last four.
				if (i > 0 && (i % 10) == 0)
				{
					pstmt.executeBatch();
				}
			}
			// 提交剩余未执行的批处理
			pstmt.executeBatch();
			System.out.println("sql:" + sql);
		}
		finally
		{
			try
				{pstmt.close();}
			catch (Exception e)
			{
			}
		}
	}

	public Vector scanRows(String tableName, Connection conn, String projectId) throws Exception
	{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = null;
		Vector returnVector = new Vector();
		try
		{
			// Reads back, by position, the three values importTable stored at columns 4 to 6;
			// without an order clause the row order is left to the database.
			sql = "select * from manualcomponent where com_name = ? and project_Id = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, tableName);
			stmt.setString(2, projectId);
			System.out.println("sql:" + sql);
			rs = stmt.executeQuery();
			while (rs.next())
			{
				String[] columns = new String[3];
				columns[0] = rs.getString(4);
				columns[1] = rs.getString(5);
				columns[2] = rs.getString(6);
				returnVector.add(columns);
			}
		}
		catch (SQLException sqlException)
		{
			sqlException.printStackTrace();
		}
		finally
		{
			try
				{stmt.close();}
			catch (Exception e)
			{
			}
			try
				{rs.close();}
			catch (Exception e)
			{
			}
		}
		return returnVector;
	}

	/**
	 * Does nothing; no method of this class deletes manualcomponent rows.
	 */
	public void removeRows(String tableName, String projectId, Connection conn, String projectFileId)
		throws SQLException
	{

	}

	/**
	 * This method and the ones after it through queryRecord return a fixed null or false, or do
	 * nothing, without using the connection.
	 */
	public List listOverrides(Connection conn, String tableName, int who)
	{
		return null;
	}

	public List listChildren(Connection conn, int pid, int who)
	{
		return null;

	}

	public boolean checkExists(Connection conn, String nm, int i, String who) throws Exception
	{
		return false;
	}

	public boolean isLinked(Connection conn, int v, int table, int who) throws Exception
	{
		return false;
	}

	public boolean validateModel(Connection conn, Contact con, String tableName) throws Exception
	{
		return false;
	}

	public boolean verifyModel(Connection conn, Contact con, int i) throws Exception
	{
		return false;
	}

	public TestCaseNode createRecord(Connection con, String projectName, String projectId)
	{
		return null;
	}

	public List listLevels(Connection conn, int arrayId, int rqId) throws SQLException
	{
		return null;
	}

	public Contact loadModel(Connection conn, int requid)
	{
		return null;
	}

	public void importRows(int number, String[][] data, Connection con, int j) throws SQLException
	{
	}

	public Vector listByIndex(int arrayId, Connection conn, int i) throws SQLException
	{
		return null;
	}

	public boolean checkVector(Connection conn, String string, int j, Vector tblnames) throws Exception
	{
		return false;
	}

	public void saveChildren(Connection conn, String tableName, int ordinal, Vector columns, int state)
		throws SQLException
	{

	}

	public JSONArray exportJson(Connection connection, String name, String parentId, String type)
	{
		//这里未进行处理
		return null;
	}
	
	/**
	 * Returns false without a query, unlike exists, which checks the component table.
	 */
	public boolean checkExists(String name, String projectId, int type, Connection conn, String user)
	{
		return false;
	}

	/**
	 * Returns null; findModule and fetchByKey are the methods here that read a module row by name.
	 */
	public TestCaseNode queryRecord(String name, Connection con, String projectId)
	{
		return null;
	}

}
