/*
 * Holds one-off maintenance routines that run plain SQL against the database named in the
 * Hibernate configuration. Each routine builds a new DBCP data source through createDataSource and
 * takes a connection from it. The routines shift application numbers, insert test users, build and
 * count a requirement tree, bulk-generate test cases, encrypt passwords, insert a lock and copy
 * the allrun tables from the testcenter1 schema. They share no state except idGenerator, which
 * seedTestCases uses for starting ids. main runs only the table copy.
 */
package com.ixvavex.testcenter.dao2;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ixvavex.testcenter.excel.NodeTextBuilder;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.lock.dao.impl.LockDaoImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;

public class DatabaseSeeder {
	final protected TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();

	/**
	 * Each call returns a new BasicDataSource. Its driver, url, user name and password are copied
	 * from props, and the url and credentials come from the Hibernate configuration.
	 */
	private DataSource createDataSource() throws Exception {
		Properties props = new Properties();
		props.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		props.setProperty("maxActive", "10");
		props.setProperty("maxIdle", "20");
		props.setProperty("minIdle", "5");
		props.setProperty("initialSize", "10");
		props.setProperty("maxWait", "-1");
		// 连接地址与账号取自 hibernate.cfg.xml
		props.setProperty("url", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperty("connection.url"));
		props.setProperty("username", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperty("connection.username"));
		props.setProperty("password", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperty("connection.password"));

		BasicDataSourceFactory.createDataSource(props);
		BasicDataSource ds = new BasicDataSource();

		// 设置连接池的基本参数
		ds.setDriverClassName(props.getProperty("driverClassName"));
		ds.setUsername(props.getProperty("username"));
		ds.setPassword(props.getProperty("password"));
		ds.setUrl(props.getProperty("url"));

		return ds;
	}

	/**
	 * 把appNo为48到13的记录一条一条地加1
	 * 
	 * @throws SQLException
	 */
	private void shiftAppNo() throws SQLException {
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		String sqlStr = null;

		try {
			conn = createDataSource().getConnection();
			conn.setAutoCommit(false);
			st = conn.createStatement();

			for (int i = 48; i > 12; i--) {
				sqlStr = new StringBuilder(
						"update application_table set appNo=appNo+1,priorityNo=priorityNo+1 where appNo=")
						.append(i).toString();
				st.execute(sqlStr);
				conn.commit();

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (st != null) {
				st.close();
			}
			if (conn != null) {
				conn.close();
			}
			if (rs != null) {
				rs.close();
			}
		}

	}

	/**
	 * 生成测试账号，密码统一设为1111（加密后保存）
	 */
	public void seedTestUsers() {
		DataSource ds = null;
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			ds = createDataSource();
			conn = ds.getConnection();
			conn.setAutoCommit(false);
			st = conn.createStatement();
			int num = 6;
			int id = 10;
			for (int i = 0; i < 20; i++) {
				String uName = new StringBuilder("test").append(num++).toString();
				String sql = new StringBuilder("insert into user_table values (")
							.append(id++)
							.append(",'")
							.append(uName)
							.append("', '111', '7d0d39d79fcd658d', '1test@mail.example', '', '', '2010-08-06 10:35:45', '2010-08-06 11:21:32', 1, 1, 1, 0, 0, 0, 2)")
							.toString();
				st.execute(sql);
				
				sql = new StringBuilder("select id from user_table where username = '").append(uName).append("'").toString();
				rs = st.executeQuery(sql);
				if(rs.next()) {
					int uId = rs.getInt(1);
					String newPass = CommonUtils.encrypt("1111", uId);
					st.execute(new StringBuilder("update user_table set password = '").append(newPass).append("' where id = ").append(uId).toString());
				}
			}

			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 查询项目2的需求，按层级构建需求树并打印各节点个数
	 */
	public void buildRequirementTree() throws Exception {
		DataSource ds = createDataSource();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		NodeTextBuilder root = new NodeTextBuilder();
		root.setId(0);
		NodeTextBuilder parent = root;
		try {
			String sql = "select rqid,name,level,parent_Id from requirement  where project_id = 2 order by level,parent_id";
			conn = ds.getConnection();
			st = conn.createStatement();
			rs = st.executeQuery(sql);

			String name = "";
			int id = 0; // Id
			int level = 0; // 级别
			int parentId = -1;
			int index = 0; // 在同级节点列表中的查找位置
			int i = 0; // 当前处理的层级
			List list = null;

			while (rs.next()) {
				NodeTextBuilder child = new NodeTextBuilder();
				name = rs.getString("name");
				child.setName(name);
				id = rs.getInt("rqid");
				child.setId(id);
				level = rs.getInt("level");
				child.setLevel(level);
				parentId = rs.getInt("parent_Id");
				child.setParentId(parentId);
				System.out.println("....name:" + child.getName() + "......level:" + child.getLevel() + "....parentId:"
						+ child.getParentId());
				// A row at the current level whose parent matches the current node is attached
				// directly.
				if ((child.getLevel() == i) && (child.getParentId() == parent.getDepth())) {
					parent.addChild(child);
					child.setParent(parent);
				} else if (child.getLevel() == i) {
					list = parent.getParent().getChildren();
					for (; index < list.size(); index++) {
						parent = (NodeTextBuilder) list.get(index);
						if (parent.getId() == child.getParentId()) {
							parent.addChild(child);
							child.setParent(parent);
							break;
						}
					}
				} else {
					index = 0;
					if (i == 0) {
						list = parent.getChildren();
					} else {
						parent.getParent();
						list = parent.getChildren();
					}

					for (; index < list.size(); index++) {
						parent = (NodeTextBuilder) list.get(index);
						if (parent.getId() == child.getParentId()) {
							parent.addChild(child);
							child.setParent(parent);
							break;
						}
					}
					i++;
				}
			}

			int size = root.getChildren().size();
			System.out.println("根节点个数：" + size);
			// Each root child counts once, and countNodes adds its descendants to the running
			// total.
			Integer countNumber = new Integer(0);
			for (i = 0; i < size; i++) {
				NodeTextBuilder vo = (NodeTextBuilder) root.getChildren().get(i);
				countNumber++;
				if (vo.getChildren() == null) {
					System.out.println("........" + vo.getName() + "..节点个数:0");

				} else {
					countNumber = countNodes((NodeTextBuilder) root.getChildren().get(i), countNumber);
				}
			}
			System.out.println("........节点共个数：" + countNumber);

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			rs.close();
			st.close();
			conn.close();
		}

	}

	/**
	 * 统计节点个数
	 * 
	 * @param vo
	 * @param size
	 */
	private int countNodes(NodeTextBuilder vo, Integer size) {
		int subSize = 0;
		subSize = vo.getChildren().size();
		System.out.println("...." + vo.getName() + "..节点个数：" + subSize);
		for (int i = 0; i < subSize; i++) {
			NodeTextBuilder vsub = (NodeTextBuilder) vo.getChildren().get(i);
			size++;
			if (vsub.getChildren() == null) {
				System.out.println("....." + vsub.getName() + "..节点个数：0");
				continue;
			}
			if (vsub.getChildren().size() > 0) {
				size = countNodes(vsub, size);
			}
		}
		return size;
	}

	/**
	 * 生成测试用例
	 * 
	 * @throws Exception
	 */
	public void seedTestCases() throws Exception {
		int[] projects = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		Integer[] startPkIds = new Integer[10];// 各项目的起始主键ID
		Integer[] startSetNos = new Integer[10];// 各项目的起始Set编号

		Connection conn = null;

		// 测试用例
		PreparedStatement ps = null;

		try {
			conn = createDataSource().getConnection();

			for (int i = 0; i < projects.length; i++) {
				// Each project reserves 20101 ids (1 + 100 + 100 × 200) and 20000 set numbers, one
				// Set name per case.
				startPkIds[i] = idGenerator.countRowsAt("allcase", 20101, projects[i]);
				startSetNos[i] = idGenerator.countRowsAt("set_allcase", 20000, projects[i]);
			}

			conn.setAutoCommit(false);
			ps = conn
					.prepareStatement("insert into allcase (PK_ID,FK_SCENE_ID,PROJECT_ID,RQID,"
							+ "GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,"
							+ "auditing_state,precondition,CREATED_USER,CREATED_DATE,parent_Id,level)"
							+ " values (?,?,?,-1,?,?,?,?,?,?,?,?,?,?,1)");

			for (int i = 0; i < projects.length; i++) {
				int setNo = startSetNos[i];
				int configId = startPkIds[i];
				int groupId = configId;
				ps.setInt(1, configId++);
				ps.setObject(2, -1);
				ps.setInt(3, projects[i]);
				ps.setString(4, "测试用例组"); // 组名
				ps.setString(5, "测试用例组"); // 用例名
				ps.setString(6, null); // 表名
				ps.setString(7, null); // 版本
				ps.setString(8, null); // 描述
				ps.setString(9, "0"); // 审核状态
				ps.setString(10, null);
				ps.setString(11, "admin"); // 创建者
				ps.setString(12, "2010-08-06"); // 创建时间
				ps.setInt(13, 0);
				ps.addBatch();

				for (int m = 0; m < 100; m++) {
					int subGroupId = configId;
					ps.setInt(1, configId++);
					ps.setObject(2, -1);
					ps.setInt(3, projects[i]);
					ps.setString(4, "测试用例组"); // 组名
					ps.setString(5, "用例组" + m); // 用例名
					ps.setString(6, null); // 表名
					ps.setString(7, null); // 版本
					ps.setString(8, null); // 描述
					ps.setString(9, "0"); // 审核状态
					ps.setString(10, null);
					ps.setString(11, "admin"); // 创建者
					ps.setString(12, "2010-08-06"); // 创建时间
					ps.setInt(13, groupId);
					ps.addBatch();

					for (int j = 0; j < 200; j++) {
						ps.setInt(1, configId++);
						ps.setObject(2, -1);
						ps.setInt(3, projects[i]);
						ps.setString(4, "用例组" + m); // 组名
						ps.setString(5, "测试用例" + j); // 用例名
						ps.setString(6, "Set" + setNo++); // 表名
						ps.setString(7, null); // 版本
						ps.setString(8, null); // 描述
						ps.setString(9, "0"); // 审核状态
						ps.setString(10, null);
						ps.setString(11, "admin"); // 创建者
						ps.setString(12, "2010-08-06"); // 创建时间
						ps.setInt(13, subGroupId);
						ps.addBatch();
						System.out.println("........测试用例"+j);
					}

					System.out.println("*****************************");
					System.out.println("............用例组" + m+"_____"+i);
					System.out.println("*****************************");
					
					// The batch is sent after each subgroup, 201 rows or 202 with the top group
					// row. With auto-commit off, everything becomes durable only at the single
					// commit after all projects.
					ps.executeBatch();
				}

				System.out.println("_________________________________");
				System.out.println("............测试用例组" + i);
				System.out
						.println("\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014");
			}

			conn.commit();
		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			if (ps != null) {
				ps.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * 对user_table中的密码进行批量加密
	 * 
	 * @throws Exception
	 */
	public void encryptUserPasswords() throws Exception {
		DataSource ds = createDataSource();
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {

			conn = ds.getConnection();

			String sql = "select id,password from user_table";
			st = conn.prepareStatement(sql);
			rs = st.executeQuery(sql);

			List list = new ArrayList();

			while (rs.next()) {
				String[] obj = new String[2];
				obj[0] = rs.getString(1);
				obj[1] = rs.getString(2);
				list.add(obj);
			}

			st = conn
					.prepareStatement("update user_table set password = ? where id = ?");

			for (Iterator it = list.iterator(); it.hasNext();) {
				String[] arr = (String[]) it.next();

				if ("111111".equals(arr[1])) {
					String pswd = CommonUtils.encrypt("111111", Integer
							.parseInt(arr[0]));

					st.setString(1, pswd);
					st.setInt(2, Integer.parseInt(arr[0]));
					st.addBatch();
				} else {
					String pswd = CommonUtils.encrypt("1111", Integer
							.parseInt(arr[0]));

					st.setString(1, pswd);
					st.setInt(2, Integer.parseInt(arr[0]));
					st.addBatch();
				}
			}

			st.executeBatch();

		} finally {
			if (rs != null) {
				rs.close();
			}

			if (st != null) {
				st.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	}

	/**
	 * 插入对象锁
	 */
	public void releaseLocks(int userId) throws Exception {
		DataSource ds = createDataSource();
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;

		try {

			conn = ds.getConnection();
	
			LockDaoImpl lock = new com.lormeria.cbod.flex.lock.dao.impl.LockDaoImpl();
			lock.insertLock(conn, null);
		} finally {
			if (rs != null) {
				rs.close();
			}

			if (st != null) {
				st.close();
			}

			if (conn != null) {
				conn.close();
			}
		}
	}
	
	
	/**
	 * 拷贝testcenter1库的数据到testcenter
	 * @throws Exception
	 */
	public void copyTestcenter1Tables() throws Exception {
		DataSource ds = createDataSource();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		
		try {
			
			conn = ds.getConnection();
			conn.setAutoCommit(false);
			st = conn.createStatement();
			
			String sql = "insert into allrun select * from testcenter1.allrun";
			st.execute(sql);
			System.out.println(sql);
			sql = "insert into allrun_caselog select * from testcenter1.allrun_caselog";
			st.execute(sql);
			System.out.println(sql);
			sql = "insert into allrun_roleuser select * from testcenter1.allrun_roleuser";
			st.execute(sql);
			System.out.println(sql);
			sql = "insert into allrun_set select * from testcenter1.allrun_set";
			st.execute(sql);
			System.out.println(sql);
			sql = "insert into allrun_set_dep select * from testcenter1.allrun_set_dep";
			st.execute(sql);
			System.out.println(sql);
			sql = "insert into allrun_set_err select * from testcenter1.allrun_set_err";
			st.execute(sql);
			System.out.println(sql);
			sql = "insert into allrun_set_img select * from testcenter1.allrun_set_img";
			st.execute(sql);
			System.out.println(sql);
			sql = "insert into allrun_set_io select * from testcenter1.allrun_set_io";
			st.execute(sql);
			System.out.println(sql);
			sql = "insert into allrun_set_log select * from testcenter1.allrun_set_log";
			st.execute(sql);
			System.out.println(sql);

			conn.commit();
		} finally {
			if (rs != null) {
				rs.close();
			}
	
			if (st != null) {
				st.close();
			}
	
			if (conn != null) {
				conn.close();
			}
		}
	}
	
	public static void main(String[] args) throws Exception {
		new DatabaseSeeder().copyTestcenter1Tables();
	}
}
