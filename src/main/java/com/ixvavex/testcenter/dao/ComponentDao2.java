/*
 * Data access for test components, their constraint rules and user-role links. Most public methods
 * open a Hibernate session, take its JDBC connection and delegate to the shared test-case DAO or
 * run SQL directly, then release both through closeResources. Write paths turn auto-commit off,
 * commit on success and roll back on an exception, so each call forms its own transaction. Besides
 * the database, the class reads and deletes script, CSV and XML files under a workspace root,
 * building folder names from the script-name prefix before the first underscore. readValue drives
 * an incremental import: it loads existing module names and keys, drops clashing entries, and
 * sends the rest to updateComponents or insertComponents.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.config.Runner;
import com.ralrivo.tc.config.TestCenterState;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.ScriptRepository;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.TestCaseDao2;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.Contact;
import com.ixvavex.testcenter.service.TableService;
import com.lormeria.cbod.flex.api.ComponentService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.testcase.TestCaseNode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Declared abstract, so it is only used through subclasses. Each method manages its own session
 * and connection instead of sharing one across calls.
 */
public abstract class ComponentDao2 extends UserScopedDao implements TableService {
	
	/**
	 * Shared DAO that does most of the row-level work. It is fetched from the factory once per
	 * instance, when the instance is constructed.
	 */
	protected final TestCaseDao2 sqlDao = DaoFactoryImpl.getInstance().getTestCaseDao2();
	/**
	 * Component lookup service, used only by openTable.
	 */
	protected final ComponentService flexDao = DataServices.getInstance()
			.getTaskDao();
	/**
	 * Used by matchRows and assignRole to obtain a key from the tc_com_checks table before they
	 * write rows that depend on it.
	 */
	protected TableNames checkDao = DaoFactoryImpl.getInstance().getTableNames();
	
	Logger logger = Logger.getLogger(ComponentDao2.class);
	
	private String blank = "";

	private void prepare() {
	}

	/**
	 * Returns whatever checkExists reports. The finally block closes the connection and session
	 * even when the check throws, because there is no catch.
	 */
	public boolean hasRow(String comId, String rootName, int projectId, String userId) {
		int count = 0;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			boolean isExists = sqlDao.checkExists(comId, rootName, projectId,
					conn, userId);
			return isExists;
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * In one transaction, runs writeRow for the component and then removes the script folders
	 * named by its scripts. With projectId 1 the script names come from queryList. Otherwise the
	 * component is loaded first and its own script name is used. Any exception rolls back and is
	 * swallowed, so callers see no error.
	 */
	public void deleteRows(String comId, String rootName, int projectId,
			String userId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		int count = 0;
		try {
			prepare();
			// With auto-commit off, writeRow and the rollback below act as one unit. Files already
			// deleted by setLimit are not restored by a rollback.
			conn.setAutoCommit(false);
			TestCaseNode tcNode = null;
			Vector vNames = null;
			if(projectId == 1) {
				tcNode = new TestCaseNode(comId);
				vNames = sqlDao.queryList(comId, conn,userId);
			} else {
				// The component is read on the same connection so that its script name is known
				// before writeRow runs.
				tcNode = loadComponent(comId, conn,userId);
				vNames = new Vector();
				// A null or empty script name leaves vNames empty, so no directory is touched.
				if (tcNode.getScriptName() != null && !"".equals(tcNode.getScriptName())) {
					vNames.add(tcNode.getScriptName());
				}
			}
			sqlDao.writeRow(tcNode, projectId, conn, userId);
			if (vNames != null && vNames.size() > 0) {
				for (Iterator<String> iterator = vNames.iterator(); iterator.hasNext();) {
					String path = iterator.next();
					// count becomes 1 when the node's getIndex2() is 0, and setLimit then also
					// deletes the matching XML files.
					if (tcNode.getIndex2() == 0) {
						count = 1;
					}
					// The folder is the script name up to its first underscore. For example,
					// ORDER_01 under rootName /ws targets /ws/ORDER. A name with no underscore
					// makes substring throw, which lands in the catch and rolls back.
					setLimit(rootName, path.substring(0, path.indexOf("_")), count);
				}
			}
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
		} finally {
			closeResources(conn, session);
		}
	}
	
	/**
	 * Returns the JSON export that exportJson builds for the project, user and workspace, closing
	 * the session in the finally block.
	 */
	public JSONArray queryRows(String projectId, String userId, String workspaceId) {
		List graphics = new ArrayList();
		Object tcNode = null;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			prepare();
			return sqlDao
					.exportJson(conn, projectId, userId, workspaceId);
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * Groups rows from listAll into a two-level tree of maps: each run of consecutive rows that
	 * share temp[0] becomes one non-leaf parent with id and text temp[0]. Any exception is
	 * swallowed and the list built so far is returned.
	 */
	public List buildTree(String userId, String workspaceId) {
		List graphics = new ArrayList();
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			Vector vs = sqlDao.listAll(userId, conn, workspaceId);
			if (vs != null && vs.size() > 0) {
				Map map = null;
				List children = null;
				String tempName = "";
				for (Iterator iter = vs.iterator(); iter.hasNext();) {
					String[] temp = (String[]) iter.next();
					// A new parent starts whenever the first column differs from the previous
					// row's. For example, rows (A,x),(A,y),(B,z) give parent A with two leaves and
					// parent B with one. A name that reappears after a different one starts a
					// second parent, so grouping depends on the row order.
					if ("".equals(tempName) || !tempName.equals(temp[0])) {
						tempName = temp[0];
						map = new HashMap();
						map.put("id", temp[0]);
						map.put("text", temp[0]);
						map.put("leaf", false);
						children = new ArrayList();
						map.put("children", children);
						graphics.add(map);
					}
					map = new HashMap();
					map.put("id", new StringBuilder(temp[0]).append("*").append(
							temp[1]).toString());
					map.put("id", temp[1]);
					map.put("leaf", true);
					children.add(map);
				}
			}
		} catch (Exception e) {
		} finally {
			closeResources(conn, session);
		}
		return graphics;
	}

	/**
	 * Returns the value countMatching computes, inside its own transaction. On any exception it
	 * rolls back and returns 0 instead of raising an error.
	 */
	public int insertRow(TestCaseNode tcNode, String projectId,
			String workspaceId, String userId) throws SQLException {
		Session session = openSession();
		Connection conn = null;
		int value = 0;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			prepare();
			value = sqlDao.countMatching(tcNode, projectId, workspaceId, conn,
					userId);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
		} finally {
			closeResources(conn, session);
		}
		return value;
	}

	/**
	 * Trims comId before building the node, so surrounding spaces never reach bindValue.
	 * Exceptions from bindValue are swallowed after rollback. Only a rollback that itself fails
	 * propagates as SQLException.
	 */
	public void updateRows(String comId, String workspaceId, String userId)
			throws SQLException {
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			prepare();
			TestCaseNode tcNode = new TestCaseNode(comId.trim());
			sqlDao.bindValue(tcNode, workspaceId, conn, userId);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * 根据主键更改表
	 * 
	 * @param tcNode
	 * @param projectId
	 * @param projectState
	 * @param userId
	 * @return 是否成功
	 * @throws SQLException
	 */
	public boolean canUpdateRow(TestCaseNode tcNode, String projectId,
			int projectState, String userId) throws SQLException {
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			// writeBatch runs as one transaction. On failure the trace is printed, the work rolled
			// back and false returned; otherwise the method returns true after commit.
			sqlDao.writeBatch(tcNode, projectId, projectState, conn, userId);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			ex.printStackTrace();
			return false;
		} finally {
			closeResources(conn, session);
		}
		return true;
	}

	/**
	 * 得到一個表
	 * 
	 * @param name
	 *            名称
	 * @return tcNode 一个表
	 */
	public TestCaseNode openTable(String name, String userId) {
		Session session = openSession();
		Connection conn = session.connection();
		// userId is parsed to an int for getComponent, so a non-numeric id throws
		// NumberFormatException.
		TestCaseNode tcNode = flexDao.getComponent(name, conn,Integer
				.parseInt(userId));
		closeResources(conn, session);
		return tcNode;
	}

	/**
	 * 批量写入单元格数据
	 * 
	 * @param projectId
	 *            id
	 * @param datas
	 *            入口数据
	 * @throws SQLException
	 *             ex
	 */
	public void importCells(int projectId, String details, String[][] datas,
			String userId) throws SQLException {
		// There is no catch. An exception from importRows or from parsing the user id propagates
		// without a commit, and only the finally block closes the connection.
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			sqlDao.importRows(projectId, datas, conn, Integer.parseInt(userId));
			conn.commit();
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * Reads a component by key through fetchByKey and closes the session even if the lookup
	 * throws.
	 */
	public TestCaseNode findTable(String id, String userId) {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			return sqlDao.fetchByKey(id, conn, userId);
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * Same lookup as findTable, but on a connection the caller owns, so closing is left to the
	 * caller. deleteRows and fetchColumns use it.
	 */
	private TestCaseNode loadComponent(String id, Connection conn, String userId) {
		return sqlDao.fetchByKey(id, conn, userId);
	}

	/**
	 * 根据主键得到数据
	 * 
	 * @param comId
	 *            主键
	 * @return JSONArray
	 * @throws Exception
	 */
	public JSONArray readRows(String comId, String rootName, String projectId)
			throws Exception {
		// Builds a four-element array: [0] an object of component fields, [1] the script text, [2]
		// the cell rows from listByIndex as string arrays, and [3] an empty array.
		JSONArray array = new JSONArray();
		Session session = openSession();
		Connection conn = session.connection();
		TestCaseNode tc = sqlDao.queryRecord(comId, conn, projectId);
		JSONObject json = new JSONObject();
		// When no record matches, [0] is an empty object, [1] an empty string and [2] an empty
		// array.
		if (tc != null) {
            json.put("name", tc.getName());
			json.put("version", tc.getVersion());
			json.put("desc", tc.getDescription());
			json.put("dataname", tc.getDataName());
			json.put("scriptname", tc.getScriptName());
			json.put("uploadScriptname", tc.getScriptName());
			
			
			// getIndex2 is stored as extendComId and also passed to getSummary as the component
			// key, so its module name can be shown.
			json.put("extendComId", tc.getIndex2());
			
			Map summaryMap = getSummary(Integer.valueOf(projectId).intValue(), tc.getIndex2());
			List comList = (List)summaryMap.get("comList");
			// extendComName is set only when getSummary finds a component row. getSummary reads at
			// most one, so item is that single row.
			if (comList.size() > 0){
				Map item = (Map)comList.get(0);
				json.put("extendComName", item.get("MODULENAME").toString());
			}
			
			session = openSession();
			conn = session.connection();
			// The runner is resolved from the component type. An unknown type gives a placeholder
			// runner name and type "0".
			Runner type = TestCenterState
					.getRunnerById(tc.getType());
			if (type == null) {
				json.put("runnerid", "No RunEnviroment");
				json.put("type", "0");
			} else {
				json.put("runnerid", type.getName());
				json.put("type", type.getId());
			}
		}
		array.add(json);
		String script = "";
		if (tc != null && tc.getScriptName() != null
				&& !"".equals(tc.getScriptName())) {
			
			try {
				// A failed script read is printed and leaves script empty, so the rest of the
				// array is still returned.
				script = readScript(rootName, tc);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		array.add(script);
		// Cell rows are keyed by the component's depth and the numeric project id.
		Vector v = tc == null ? new Vector() : sqlDao.listByIndex(tc.getDepth(), conn, Integer.parseInt(projectId));
		JSONArray arrayCells = new JSONArray();
		for (int i = 0; i < v.size(); i++) {
			JSONArray cellArr = new JSONArray();
			String[] cells = (String[]) v.get(i);
			for (int j = 0; j < cells.length; j++) {
				cellArr.add(cells[j]);
			}
			arrayCells.add(cellArr);
		}
		array.add(arrayCells);
		
		JSONArray arrayCols = new JSONArray();
		array.add(arrayCols);
		closeResources(conn, session);
		return array;
	}

	/**
	 * Thin wrapper over listByIndex with its own session, passing both indexes through unchanged.
	 */
	public Vector listBlocks(int index1, int index2) throws SQLException {
		Vector v =null;
		Session session = openSession();
		Connection conn = session.connection();
		v = sqlDao.listByIndex(index1, conn, index2);
		closeResources(conn, session);
		return v;
	}

	/**
	 * Thin wrapper over listLevels with its own session. Note that the connection comes first in
	 * that call's argument order.
	 */
	public List listSorted(int index1, int index2) throws SQLException {
		List v = null;
		Session session = openSession();
		Connection conn = session.connection();
		v = sqlDao.listLevels(conn, index1, index2);
		closeResources(conn, session);
		return v;
	}
	
	/**
	 * Loads the component, then parses the CSV named after its script name from the workspace. A
	 * missing script name gives an empty vector, and a parse exception is printed and replaced by
	 * an empty vector. A script name with no underscore after its first character makes
	 * listColumnNames return null, and this method returns that null.
	 */
	public Vector fetchColumns(String id, String workspaceId, String userId) {
		Session session = openSession();
		Connection conn = session.connection();
		TestCaseNode tc = loadComponent(id, conn, userId);
		Vector views = new Vector();
		if (tc.getScriptName() != null
				&& !"".equals(tc.getScriptName())) {
			try {
				views = listColumnNames(workspaceId, tc.getScriptName());
			} catch (Exception ex) {
				views = new Vector();
				ex.printStackTrace();
			}
		}
		closeResources(conn, session);
		return views;
	}

	/**
	 * 读取单列数据
	 * 
	 * @param details
	 *            入口数据
	 * @param userId
	 *            用户
	 * @return Vector
	 */
	public Vector readCells(String details, String userId) throws Exception {
		// Delegates to scanRows. The finally block closes the session whether the scan succeeds or
		// throws.
		Session session = openSession();
		Connection conn = session.connection();
		Vector v = null;
		try {
			v = sqlDao.scanRows(details, conn, userId);
			return v;
		} finally {
			closeResources(conn, session);
		}
	}
	
	/**
	 * 读取单列数据
	 * @param details
	 * @param userId
	 * @param conn
	 * @return
	 * @throws Exception
	 */
	private Vector readRowsWith(String details, String userId, Connection conn) 
			throws Exception {
		// Same scan as readCells, but on a connection the caller owns and does not have closed
		// here.
		Vector v = null;
		v = sqlDao.scanRows(details, conn, userId);
		return v;
	}

	/**
	 * 根据条件更改表记录
	 * 
	 * @param fileName
	 *            文件名称
	 * @param parentId
	 *            项目ID
	 * @param filterValue
	 *            条件
	 * @param userId
	 *            用户ID
	 * @throws SQLException
	 */
	public boolean verifyRow(String fileName, String parentId,
			String filterValue, int workspaceId, String userId)
			throws SQLException {
		// Builds a transient node from the arguments: parentId is wrapped as the parent node, and
		// filterValue is stored as both result and description. The node goes to writeBatchIndexed
		// in one transaction. Any exception rolls back and returns false.
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			TestCaseNode tc = new TestCaseNode(fileName);
			tc.setParent(new TestCaseNode(parentId));
			tc.setResult(filterValue);
			tc.setDescription(filterValue);
			sqlDao.writeBatchIndexed(tc, workspaceId, conn, userId);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			return false;
		} finally {
			closeResources(conn, session);
		}
		return true;
	}

	/**
	 * 根据文件夹得到该文件夹下的文件
	 * 
	 * @param userId
	 *            用户
	 * @param details
	 *            文件夹名称
	 * @return Vector
	 */
	public Vector listHeaders(String userId, String details) {
		// Reloads the user's scripts in the repository before listing, so the names returned
		// reflect that reload.
		Vector columnNames = new Vector();
		ScriptRepository scriptDao = DaoFactoryImpl.getInstance().getScriptRepository();
		scriptDao.reloadScript(userId);
		return scriptDao
				.listScriptNames();
	}

	/**
	 * 得到所有处理引擎
	 * 
	 * @return
	 */
	public List listTables() {
		// Returns the runner list held by TestCenterState without touching the database.
		return TestCenterState.getRunners();
	}

	/**
	 * 打开session
	 */
	@Override
	protected Session openSession() {
		// Delegates unchanged to UserScopedDao.
		return super.openSession();
	}

	/**
	 * Closes the connection before the session, each only if non-null. A failing connection close
	 * is printed and does not stop the session from closing. The null checks matter for matchRows,
	 * assignRole and setRoleLevel, which open the session inside the try block.
	 */
	protected void closeResources(Connection conn, Session session) {
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException sqlex) {
				sqlex.printStackTrace();
			}
		}
		if (session != null) {
			session.close();
		}
	}

	/**
	 * Reads a script file as text, ending each line with \n. The path is wkspName, the prefix up
	 * to the first underscore, and the script name, joined with backslashes. The extension is .bsh
	 * when the type is 1 and .java otherwise. For example, ORDER_01 with type 1 under C:\ws gives
	 * C:\ws\ORDER\ORDER_01.bsh. A missing file yields an empty string.
	 */
	public String readScript(String wkspName, TestCaseNode tc) {
		StringBuffer sbScript = new StringBuffer();
		String columnRow = "";
		String temp = tc.getScriptName().substring(0,
				tc.getScriptName().indexOf("_"));
		String path = tc.getScriptName();
		File file = null;
		if (tc.getType() == 1) {
			file = new File(wkspName + "\\" + temp + "\\" + path + ".bsh");
		} else {
			file = new File(wkspName + "\\" + temp + "\\" + path + ".java");
		}
		String row = null;
		try {
			if (file.exists()) {
				// The inner finally closes the reader, so a read error still releases the file.
				BufferedReader reader = new BufferedReader(new FileReader(file));
				try {
					String readLine = null;
					while ((readLine = reader.readLine()) != null) {
						sbScript.append(readLine).append("\n");
					}
				} finally {
					reader.close();
				}
			}
		} catch (FileNotFoundException fileNotFoundex) {
			fileNotFoundex.printStackTrace();
		} catch (IOException io) {
			io.printStackTrace();
		}
		return sbScript.toString();
	}

	/**
	 * Parses wkspName\prefix\path.csv into one three-element string array per line. Short lines
	 * are padded with empty strings, columns past the third are dropped, and double quotes are
	 * removed from each kept value. For example, the line "a",b,c,d gives {a, b, c}. A missing
	 * file gives an empty vector.
	 */
	public Vector listColumnNames(String wkspName, String path) {
		Vector columns = new Vector();
		// indexOf > 0 rejects a name that starts with an underscore as well as one with no
		// underscore; both return null.
		if (path.indexOf("_") > 0) {
			String temp = path.substring(0, path.indexOf("_"));
			File file = new File(wkspName + "\\" + temp + "\\" + path + ".csv");
			BufferedReader reader = null;
			try {
				if (file.exists()) {
					reader = new BufferedReader(new FileReader(file));
					String readLine = null;
					String[] strs = null;
					while ((readLine = reader.readLine()) != null) {
						// split drops trailing empty fields, so x,, counts as one column, and a
						// line of only commas splits to zero fields and becomes three empty
						// strings.
						strs = readLine.split(",");
						String selectResult[];
						if (strs.length == 0) {
							selectResult = new String[] { "", "", "" };
						} else if (strs.length == 1) {
							selectResult = new String[] {
									stripQuotes(strs[0]), "", "" };
						} else if (strs.length == 2) {
							selectResult = new String[] {
									stripQuotes(strs[0]),
									stripQuotes(strs[1]),
									"" };
						} else {
							selectResult = new String[] {
									stripQuotes(strs[0]),
									stripQuotes(strs[1]),
									stripQuotes(strs[2]) };
						}
						columns.add(selectResult);
					}
				}
			} catch (FileNotFoundException fileNotFoundex) {
				fileNotFoundex.printStackTrace();
			} catch (IOException ioex) {
				ioex.printStackTrace();
			} finally {
				// The reader is closed here so that any IOException during parsing still releases
				// the file.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException ioex) {
						ioex.printStackTrace();
					}
				}
			}
			return columns;
		}
		return null;
	}

	/**
	 * Removes every double-quote character, not only surrounding ones, so a"b becomes ab.
	 */
	private String stripQuotes(String value) {
		return value.replace("\"", "");
	}

	public void setLimit(String wkspName, String dirName, int count)
			throws Exception {
		// A null or empty dirName does nothing, so the method never acts on wkspName itself.
		if (dirName != null && !"".equals(dirName)) {
			File dir = new File(wkspName + "/" + dirName);
			if (dir.exists() && dir.listFiles().length == 0) {
				dir.delete();
			} else {
				if (dir.exists()) {
					File files[] = dir.listFiles();
					for (int i = 0; i < files.length; i++) {
						File temp = new File(files[i].getAbsolutePath());
						if (temp.exists()) {
							temp.delete();
						}
						if (count == 1) {
							// By this point the file is already deleted. A file name without an
							// underscore then throws, and the exception propagates to the caller.
							String xmlName = temp.getName().substring(0,
									temp.getName().indexOf("_"));
							temp = new File(wkspName + "/xml/" + xmlName
									+ ".xml");
							if (temp.exists()) {
								temp.delete();
							}
							temp = null;
						}
					}
					dir.delete();
				}
			}
		}
	}

	/**
	 * 将数据保存到任务中
	 */
	public void writeCells(String details, String[][] datas, String userId)
			throws Exception {
		// Imports the grid into details via importTable in one transaction. A failure rolls back
		// and is not rethrown.
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			sqlDao.importTable(details, datas, conn, userId);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * removeRows commits only if it returns normally. An exception propagates to the caller with
	 * nothing committed.
	 */
	public void truncateTable(String rootName, String projectId, String userId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			sqlDao.removeRows(rootName, projectId, conn, userId);
			conn.commit();
		} finally {
			closeResources(conn, session);
		}
	}
	/**
	 * zip压缩
	 * @throws IOException
	 */
	public void zipFile() throws IOException{
		String zipFileName = "E:\\test\\hello.zip";//压缩包存放路径和压缩包名称
		String beZippedFile="E:\\test\\123.txt";//添加需要压缩的文件路径带文件名
		FileOutputStream fileOutputStream = new FileOutputStream(zipFileName);//利用文件输出流绑定压缩包路径和压缩包名称
		CheckedOutputStream csum = new CheckedOutputStream(fileOutputStream,
				new CRC32());
		ZipOutputStream zos = new ZipOutputStream(fileOutputStream);
		zos.setMethod(ZipOutputStream.DEFLATED);//设定文件输出流对象压缩方式
        BufferedOutputStream out = new BufferedOutputStream(zos);//调用ZipOutputStream+BufferedOutputStream
        BufferedReader in = new BufferedReader(new FileReader(beZippedFile));//获取需要压缩的文件
        BufferedInputStream origin = new BufferedInputStream(new FileInputStream(beZippedFile));//创建缓冲输入流读取文件输入流信息
        zos.putNextEntry(new ZipEntry(zipFileName) );//新建压缩条目
        int numRead;
        while ((numRead = origin.read()) != -1) {//读到-1表示结束
        	out.write(numRead);//输出到压缩包输出流
        }
        origin.close();//关闭输入流
        in.close();//关闭输入流
        // Closing the buffered stream flushes it and closes the wrapped ZipOutputStream, which
        // writes the archive's central directory.
        out.close();//关闭缓冲流
	}
	/**
	 * Copies only the first entry of a fixed archive into a file named o in the working directory.
	 * An IOException is ignored.
	 */
	public void unzipDefault(){
		try {
	      ZipInputStream zin=new ZipInputStream(new FileInputStream("E:\\test\\test\\hello.zip"));//输入源zip路径
	      zin.getNextEntry();
	      OutputStream out=new FileOutputStream("o");//输出文件
	      byte[] buffer=new byte[1024];
	      int len;
	      // read returns -1 at the end of the current entry, which ends the copy.
	      while((len=zin.read(buffer))>0){
	         out.write(buffer,0,len);
	      }
	      out.close();
	      zin.close();
	    } catch (IOException e) {
	    }
	}
	
	/**
	 * 文件解压缩
	 * @param zipfile 
	 * @param descDir
	 */
	public void unzipArchive(String zipfile,String descDir){  
		// An exception anywhere, such as a file entry whose parent folder is missing, prints a
		// trace and ends the whole extraction.
		try {           
			OutputStream os;
			//创建一个ZipInputStream 
			ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipfile));
			//创建一个ZipEntry
			ZipEntry zipEntry = zipStream.getNextEntry();
			// Walks the entries in archive order. A file entry is written under descDir, and a
			// directory entry becomes a mkdir, only when isInsideDir accepts the resolved path.
			while(zipEntry != null){
				//for each entry to be extracted
				System.out.println("unziping "+zipEntry.getName());
				// mkdir runs for descDir on every entry and creates only the last level of that
				// path.
				File f = new File(descDir);
				//如果创建文件夹不存在,自动创建文件夹
				f.mkdir();
				if(!zipEntry.isDirectory()){
					File f1 = new File(descDir+File.separator+zipEntry.getName());
					if (isInsideDir(f, f1)) {
						f1.createNewFile();
						os = new FileOutputStream(f1);
						int b;
						// Byte-by-byte copy. read returns -1 at the end of the current entry, not
						// of the archive.
						while((b = zipStream.read()) != -1){
							os.write( b );
						}
						os.close(); 
					}
				}else{
					String name;
					String s;
					name = zipEntry.getName();
					//去掉最后一个字符 / 
					s=name.substring(0,name.length()-1);
					System.out.println("name "+s); 
					File dir = new File(descDir+File.separator+s);
					if (isInsideDir(f, dir)) {
						// mkdir creates one level only, so a nested directory entry whose parent
						// does not exist yet is not created.
						dir.mkdir();
						System.out.println("mkdir "+descDir+File.separator+s);
					}
				}
				zipEntry = zipStream.getNextEntry();
			}  
			//关闭输入流
			zipStream.close();
		}catch(Exception e){
			e.printStackTrace();
		}   
	} 

	/**
	 * Compares canonical paths, so . and .. segments are resolved before the check. target counts
	 * as inside when it equals base or starts with base plus a separator. Adding the separator
	 * keeps a sibling such as /out2 from matching base /out.
	 */
	private static boolean isInsideDir(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
	/**
	 * synchronized serialises calls on this instance, so the key from countRowsAt and the
	 * saveChildren call that uses it do not interleave with another matchRows on the same object.
	 * Other instances are not covered by this lock.
	 */
	public synchronized boolean matchRows(String parentId, int projectId, Vector cells) throws Exception {
		boolean success = true;
		Session session = null;
		Connection conn = null;
		try {
			// The key is computed before the session exists, from the number of cells and the
			// numeric parentId.
			int pkId = checkDao.countRowsAt("tc_com_checks", cells.size(), Integer.parseInt(parentId));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			sqlDao.saveChildren(conn, parentId, projectId, cells, pkId);
			conn.commit();
		} catch (Exception ex){
			success = false;
			conn.rollback();
		}finally {
			closeResources(conn, session);
		}
		return success;
	}
	
	/**
	 * 验证规则查询
	 * @param parentId
	 * @param projectId
	 * @return
	 */
	public List listPaged(int parentId, int projectId) throws SQLException {
		// Returns the result of listChildren, or null when it throws SQLException, because cnList
		// is still null at that point.
		Session session = openSession();
		Connection conn = session.connection();
		List cnList = null;
		try {
			cnList = sqlDao.listChildren(conn, parentId, projectId);
			return cnList;
		} catch (SQLException ex) {
			return cnList;
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * Turns each element from listChildren into a map with desc from getNick and code from getUid.
	 * The cast expects every element to be a Contact.
	 */
	public List listConstraintMaps(int parentId, int projectId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		List target = new ArrayList();
		List cnList = null;
		try {
			cnList = sqlDao.listChildren(conn, parentId, projectId);
			for (int i = 0; i < cnList.size(); i++) {
				Map map =  new HashMap();
				map.put("desc", ((Contact)cnList.get(i)).getNick());
				map.put("code", ((Contact)cnList.get(i)).getUid());
				target.add(map);
			}
			return target;
		} finally {
			closeResources(conn, session);
		}
	}
	
	
	/**
	 * 增加一个用户角色和工作空间关系
	 * @param contactid
	 * @param relationType
	 * @param workspaceid
	 * @return
	 * @throws SQLException
	 */
	public boolean grantAccess(int contactid, int relationType, int workspaceid) throws SQLException{
		// Returns the answer from isLinked after commit. Any exception rolls back and gives false.
		Session session = openSession();
		Connection conn = session.connection();
		boolean result = false;
		try {
			result = sqlDao.isLinked(conn, contactid, relationType, workspaceid);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			return false;
		} finally {
			closeResources(conn, session);
		}
		return result;
	}
	
	/**
	 * 增加一个用户
	 * @param contact
	 * @return
	 * @throws SQLException
	 */
	public boolean assignRole(Contact contact, String userId) throws SQLException {
		// Finds a key with findRow and stores it as the contact's uid before validateModel runs on
		// a new session. Then it commits. Returns true on success and false after rollback on any
		// exception.
		Session session = null;
		Connection conn = null;
		int contactId = 0;
		try {
			contactId = checkDao.findRow("tc_com_checks",Integer.parseInt(userId));
			contact.setUid(contactId);
			session = openSession();
			conn = session.connection();
			sqlDao.validateModel(conn, contact,  userId);
			conn.commit();
			return true;
		} catch (Exception ex) {
			conn.rollback();
			return false;
		} finally {
			closeResources(conn, session);
		}
	}
	
	/**
	 * 修改用户角色对应数据
	 * @param contact
	 * @return
	 * @throws SQLException
	 */
	public boolean revokeAccess(Contact contact, int lineId) throws SQLException {
		// Returns the result of verifyModel directly. On an exception it rolls back and returns
		// false.
		Session session = openSession();
		Connection conn = session.connection();
		int contactId = 0;
		try {
			return sqlDao.verifyModel(conn, contact,  lineId);
		} catch (Exception ex) {
			conn.rollback();
			return false;
		} finally {
			closeResources(conn, session);
		}
	}
	
	/**
	 * 查询用户角色对应数据
	 * @param userId
	 * @throws SQLException
	 */
	public Contact getRole(int userId) throws Exception {
		// Returns the loaded contact after commit, or null if loadModel throws before assigning
		// it.
		Session session = openSession();
		Connection conn = session.connection();
		Contact contact = null;
		try {
			contact = sqlDao.loadModel(conn, userId);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			return contact;
		} finally {
			closeResources(conn, session);
		}
		return contact;
	}
	/**
	 * Runs two queries on one connection and returns a JSON object. comList holds the component
	 * row that matches projectId and comId. checkList holds one map per constraint rule of that
	 * component. The map keys keep the case written below, such as MODULENAME and pk_id, which
	 * readRows and readValue look up. An SQLException is logged, rolled back and rethrown.
	 */
	public JSONObject getSummary(int projectId, int comId) throws Exception{
		JSONObject obj = new JSONObject();
        Connection conn = null;
        Statement stmt = null;      
        ResultSet rs = null; 
        Session session = null;
        String sql = null;
        StringBuffer sb = null;
        try {
        	session = openSession();
			conn = session.connection();
			sb = new StringBuffer();
			sb.append("SELECT C.pk_id, C.PROJECT_ID, C.RUNNERID, C.ROOTNAME, C.GROUPNAME, C.MODULENAME,C.DESCRIPTION,");
			sb.append("C.SCRIPTNAME, C.DATANAME, C.VERSION, C.created_user, C.created_date, C.extend_com_Id");
			sb.append(" FROM  component C");
			sb.append(" WHERE  C.PROJECT_ID = " + projectId);
			sb.append(" AND C.pk_id = " + comId);
		    stmt = conn.createStatement();
            rs = stmt.executeQuery(sb.toString());
            List vo = new FastList();
            // Only the first row is read, so comList has zero or one entries.
            if (rs.next()) {
	            Map dataMap = new FastMap();
	            dataMap.put("pk_id", rs.getInt("pk_id"));
	            dataMap.put("PROJECT_ID", rs.getString("C.PROJECT_ID"));
	            dataMap.put("RUNNERID", rs.getInt("C.RUNNERID"));
	            dataMap.put("ROOTNAME", rs.getString("C.ROOTNAME"));	            
	            dataMap.put("GROUPNAME", rs.getString("C.GROUPNAME"));
	            dataMap.put("MODULENAME", rs.getString("C.MODULENAME"));
	            dataMap.put("DESCRIPTION", rs.getString("C.DESCRIPTION"));
	            dataMap.put("SCRIPTNAME", rs.getString("C.SCRIPTNAME"));
	            dataMap.put("DATANAME", rs.getString("C.DATANAME"));
	            dataMap.put("VERSION", rs.getString("C.VERSION"));
	            dataMap.put("created_user", rs.getString("C.created_user"));
	            dataMap.put("created_date", rs.getString("C.created_date"));
	            dataMap.put("extend_com_Id", rs.getInt("C.extend_com_Id"));
	            vo.add(dataMap);
            }
            obj.put("comList", vo);
            
            // The first result set and statement are closed before the variables are reused, which
            // leaves the second pair to the finally block.
            rs.close();
            stmt.close();
            sb.delete(0, sb.length());
            sb.append("SELECT cr.pk_id,cr.project_id,cr.fk_com_id,cr.target_field,cr.condition_field,cr.conditions,");
            sb.append("cr.check_field,cr.check_rule,cr.read_only_marking,cr.check_name,cr.description,cr.paramvalue");
            sb.append(" FROM  tc_constraints_rule cr");
            sb.append(" WHERE  cr.project_id = " + projectId);
            sb.append(" AND cr.fk_com_id = " + comId);	
            System.out.println("sql:" + sb.toString());
		    stmt = conn.createStatement();
            rs = stmt.executeQuery(sb.toString());
            vo = new FastList();
            // Every rule row for the component is kept, in result order.
            while (rs.next()) {
	            Map dataMap = new FastMap();
	            dataMap.put("pk_id", rs.getInt("cr.pk_id"));
	            dataMap.put("project_id", rs.getInt("cr.project_id"));
	            dataMap.put("fk_com_id", rs.getInt("cr.fk_com_id"));	            
	            dataMap.put("target_field", rs.getString("cr.target_field"));
	            dataMap.put("condition_field", rs.getString("cr.condition_field"));
	            dataMap.put("conditions", rs.getString("cr.conditions"));
	            dataMap.put("check_rule", rs.getString("cr.check_rule"));
	            dataMap.put("read_only_marking", rs.getString("cr.read_only_marking"));
	            dataMap.put("description", rs.getString("cr.description"));
	            dataMap.put("paramvalue", rs.getString("cr.paramvalue"));
	            vo.add(dataMap);
            }
            obj.put("checkList", vo);
        }
        catch (SQLException e) {
            logger.error("出现异常信息："+e.getMessage());
            conn.rollback();
            throw e;
        } finally {
            try {
                if (rs != null)
                    rs.close();
                if (stmt != null)
                    stmt.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
			closeResources(conn, session);
        }
        return obj;
	}
	
	
	/**
	 * Deletes the component row and then its constraint rules for the given keys. Errors are
	 * printed and not rethrown.
	 */
	public void setRoleLevel(int comId, int projectId){
		Connection conn = null;
		PreparedStatement ps = null;  
		Session session = null;
		String sql = "";
		try {
			session = openSession();
			conn = session.connection();
			sql = "delete from component where pk_id="+comId+" and PROJECT_ID="+projectId;
			ps = conn.prepareStatement(sql);
			logger.info("excute delete sql:" + sql);
			ps.execute();
			sql = "delete from tc_constraints_rule where fk_com_id="+comId+" and project_id="+projectId;
			ps = conn.prepareStatement(sql);
			logger.info("excute delete sql:" + sql);
			ps.execute();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			} 
			closeResources(conn, session);
		}	
		
	}	
	
	/**
	 * 判断字典项关联关系是否存在
	 * @param dataId
	 * @param itemId
	 * @param checkMode
	 */
	public boolean existsDictRelation(int dataId, int itemId, String checkMode) throws SQLException {
		// Returns true when at least one com_dict_relation row matches the data id, item id and
		// checkMode. checkMode is bound as a parameter, while the two ids are placed in the SQL
		// text. An SQLException is printed and logged and gives false.
		Session session = openSession();
		Connection conn = session.connection();
		int contactId = 0;
		String sql = "select * from com_dict_relation where fk_data_id="+dataId+" and checkMode=? and dict_itemsId="+itemId;
		ResultSet rs = null;
		boolean flag = false;
		try {
			PreparedStatement state = conn.prepareStatement(sql);
			state.setString(1, checkMode);
			rs = state.executeQuery();
			if(rs.next()){
				flag = true;
			}
			
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
			flag = false;
			logger.debug(e.getMessage());
		}
		finally {
			closeResources(conn, session);
		}
		return flag;
	}
	
	public List listModuleNames(int projectId) throws SQLException {
		// Collects every non-null modulename of the project in result order, duplicates included.
		String sql = "select modulename from component where modulename is not null  and project_id ="+projectId;
		Session session = openSession();
		Connection conn = session.connection();
		ResultSet rs = null;
		Statement state = null;
		List modulenames = null;
		try {
			state = conn.createStatement();
			rs = state.executeQuery(sql);
			modulenames = new ArrayList();
			while(rs.next()){
				int i = 0;
				modulenames.add(rs.getString("modulename"));
			}
			return modulenames;
		}
		finally {
			if (rs != null) rs.close();
			if (state != null) state.close();
			closeResources(conn, session);
		}
	}
	
	
	public List listPkIds(int projectId) throws SQLException {
		// Returns the pk_id of each component with a non-null modulename, as strings, so readValue
		// can compare them with the string form of incoming ids.
		String sql = "select pk_id from component where modulename is not null  and project_id ="+projectId;
		Session session = openSession();
		Connection conn = session.connection();
		ResultSet rs = null;
		Statement state = null;
		List pkIds = null;
		try {
			state = conn.createStatement();
			rs = state.executeQuery(sql);
			pkIds = new ArrayList();
			while(rs.next()){
				int i = 0;
				pkIds.add(rs.getString("pk_id"));
			}
			return pkIds;
		}
		finally {
			if (rs != null) rs.close();
			if (state != null) state.close();
			closeResources(conn, session);
		}
	}
	
	/**
	 * 增量获取
	 * @param obj
	 * @return
	 * @throws SQLException
	 */
	public Object  readValue(JSONObject obj) throws SQLException {
		// Expects projectId, a ZJ array of entries shaped like getSummary's output, and an
		// isModify flag. Entries whose first comList item has a MODULENAME that already exists in
		// the project are removed and reported. Of the rest, entries whose pk_id exists are
		// updated and the others inserted, with inserts only when isModify is Not. Returns the
		// string true when no name clashed.
		Object rt = new Object();
		String rts = "true";
		List modulenames_old = listModuleNames(obj.getInt("projectId"));
		List pkIds_old = listPkIds(obj.getInt("projectId"));
		JSONArray jsonary = obj.getJSONArray("ZJ");
		List jsonList_update = new ArrayList();
		List jsonList_insert = new ArrayList();
		String modulenames_modify = "";
		for(int i = 0; i < jsonary.size(); i++){
			List pks = ((JSONObject)jsonary.get(i)).getJSONArray("comList");
			// An entry with an empty comList makes get(0) throw.
			Map item = (Map) pks.get(0);
			if(item != null && modulenames_old.contains(item.get("MODULENAME").toString())){
				modulenames_modify = modulenames_modify + item.get("MODULENAME").toString() + " ";
				// i is decremented after remove so that the element shifted into position i is not
				// skipped.
				jsonary.remove(i);
				i--;
			}
		}
		if(!modulenames_modify.equals("")){
			// Each clashing name is followed by a space, and every space becomes a comma. For
			// example, clashes A and B give "A B " and then "A,B,".
			rts = modulenames_modify.replace(" ", ",");
		}
		for(int i = 0; i < jsonary.size(); i++){
			JSONObject json = (JSONObject) jsonary.get(i);
			List pks = json.getJSONArray("comList");
			Map item = (Map) pks.get(0);
			// pk_ids are compared as strings, matching how listPkIds stores them.
			if(item != null && pkIds_old.contains(item.get("pk_id").toString())){
				jsonList_update.add(json);
			}else if(item != null ){
				jsonList_insert.add(json);
			}
		}
		// Updates run before the isModify check and do not depend on it.
		updateComponents(jsonList_update);
		if(obj.get("isModify").equals("Not")){
			insertComponents(jsonList_insert);
		}
		return rts;
	}
	
	/**
	 * 修改组件主表(component)
	 * @param comList
	 * @return
	 * @throws SQLException
	 */
	public boolean updateComponents(List comList) throws SQLException {
		// Batches one UPDATE per entry with a non-empty comList, setting runner, version,
		// description, script name and module name, keyed by project id and pk_id, all bound as
		// strings. The batch commits as one transaction. An SQLException rolls back and gives
		// false. A missing map key throws NullPointerException from toString, which is not caught
		// here.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		boolean result = true;
		try {
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("UPDATE component SET RUNNERID=?,version=?, description=?, scriptname=?,MODULENAME=? WHERE PROJECT_ID = ? and PK_ID=?");
			for(Iterator iter =comList.iterator();iter.hasNext();) {
				JSONObject json = (JSONObject) iter.next();
				List pks = json.getJSONArray("comList");
				if(pks.size() >0){
					Map item = (Map) pks.get(0);
					// i advances with each set call, so the parameter positions follow the column
					// order in the SQL.
					int i =1;
					ps.setString(i++, item.get("RUNNERID").toString());
					ps.setString(i++, item.get("VERSION").toString());
					ps.setString(i++, item.get("DESCRIPTION").toString());
					ps.setString(i++, item.get("SCRIPTNAME").toString());
					ps.setString(i++, item.get("MODULENAME").toString());
					ps.setString(i++, item.get("PROJECT_ID").toString());
					ps.setString(i++, item.get("pk_id").toString());
					ps.addBatch();
				}
			}
			ps.executeBatch();
			conn.commit();	
		} catch (SQLException ex1) {
			conn.rollback();
			result = false;
		}finally{
			if (ps != null) ps.close();
			closeResources(conn, session);
		}
		return result;
	}
	/**
	 * 修改组件分表(tc_constraints_rule)
	 * @param ruList
	 * @param conn
	 * @return
	 * @throws SQLException
	 */
	public boolean updateRules(List ruList,Connection conn) throws SQLException {
		// Works on the caller's connection and leaves commit and closing to the caller. Here it
		// only turns auto-commit off, batches the updates and rolls back on SQLException. A null
		// value is bound as SQL NULL, so a rule map without pk_id matches no row.
		PreparedStatement ps = null;
		boolean result = true;
		try {
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("update tc_constraints_rule set check_name=?,condition_field=?,conditions=?,check_field=?,check_rule=? where pk_id=? and fk_com_id=? and project_id=?");
			for(Iterator iter =ruList.iterator();iter.hasNext();) {
				JSONObject json = (JSONObject) iter.next();
				List pks = json.getJSONArray("checkList");
				
				if(pks.size() >0){
					// Adds one batched update per rule map across all entries. An entry with an
					// empty checkList adds nothing.
					for(Iterator iterator =pks.iterator();iterator.hasNext();) {
						Map item = (Map) iterator.next();
						if(item.get("check_name") == null){
							ps.setString(1, null);
						}else{
							ps.setString(1, item.get("check_name").toString() );
						}
						if(item.get("condition_field") == null){
							ps.setString(2, null);
						}else{
							ps.setString(2, item.get("condition_field").toString());
						}
						if(item.get("conditions") == null){
							ps.setString(3, null);
						}else{
							ps.setString(3, item.get("conditions").toString() );
						}
						if(item.get("check_field") == null){
							ps.setString(4, null);
						}else{
							ps.setString(4, item.get("check_field").toString());
						}
						if(item.get("check_rule") == null){
							ps.setString(5, null);
						}else{
							ps.setString(5, item.get("check_rule").toString());
						}
						if(item.get("pk_id") == null){
							ps.setString(6, null);
						}else{
							ps.setString(6, item.get("pk_id").toString());
						}
						
						if(item.get("fk_com_id") == null){
							ps.setString(7, null);
						}else{
							ps.setString(7, item.get("fk_com_id").toString() );
						}
						if(item.get("project_id") == null){
							ps.setString(8, null);
						}else{
							ps.setString(8, item.get("project_id").toString() );
						}
						
						ps.addBatch();
					}
				}
			}
			ps.executeBatch();
			ps.close();
		} catch (SQLException e) {  
			conn.rollback(); 
			result = false;  
		}
		return result;
	}
	
	/**
	 * 新增组件主表(component)记录
	 * @param comList
	 * @return
	 */
	public boolean insertComponents(List comList) {
		// Inserts one COMPONENT row per entry with a non-empty comList in a single committed
		// batch. pk_id is parsed to int and the other nine values are bound as strings. An
		// SQLException rolls back and returns false. The statement and session are closed in the
		// finally block either way.
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		boolean result = true;
		try {
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("INSERT INTO COMPONENT (PK_ID,PROJECT_ID,RUNNERID,ROOTNAME,GROUPNAME,MODULENAME,DESCRIPTION,SCRIPTNAME,DATANAME,VERSION) values (?,?,?,?,?,?,?,?,?,?)");
			for(Iterator iter =comList.iterator();iter.hasNext();) {
				JSONObject json = (JSONObject) iter.next();
				List pks = json.getJSONArray("comList");
				if(pks.size() >0){
					Map item = (Map) pks.get(0);
					ps.setInt(1, Integer.parseInt(item.get("pk_id").toString()));
					ps.setString(2, item.get("PROJECT_ID").toString());
					ps.setString(3, item.get("RUNNERID").toString());
					ps.setString(4, item.get("ROOTNAME").toString() );
					ps.setString(5, item.get("GROUPNAME").toString());
					ps.setString(6, item.get("MODULENAME").toString());
					ps.setString(7, item.get("DESCRIPTION").toString() );
					ps.setString(8, item.get("SCRIPTNAME").toString());
					ps.setString(9, item.get("DATANAME").toString());
					ps.setString(10, item.get("VERSION").toString());
					ps.addBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
			return true;
		} catch (SQLException ex1) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}  
			ex1.printStackTrace();
			result = false;
		}finally{
			try {
				if (ps != null) ps.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(conn, session);
		}
		
		return result;
	}
	
	/**
	 * Batches rule inserts on the caller's connection and, unlike updateRules, commits them
	 * itself. Every listed key must be present in each map, because a null value fails on
	 * toString.
	 */
	public boolean insertRules(List ruList,Connection conn) {
		PreparedStatement ps = null;
		boolean result = true;
		try {
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("insert into tc_constraints_rule(pk_id,check_name, condition_field, conditions, check_field, check_rule, fk_com_id, project_id) values(?,?,?,?,?,?,?,?)");
			for(Iterator iter =ruList.iterator();iter.hasNext();) {
				JSONObject json = (JSONObject) iter.next();
				List pks = json.getJSONArray("checkList");
				if(pks.size() >0){
					for(Iterator iterator =pks.iterator();iterator.hasNext();) {
						Map item = (Map) iterator.next();
						ps.setString(1, item.get("pk_id").toString());
						ps.setString(2, item.get("check_name").toString() );
						ps.setString(3, item.get("condition_field").toString());
						ps.setString(4, item.get("conditions").toString() );
						ps.setString(5, item.get("check_field").toString());
						ps.setString(6, item.get("check_rule").toString());
						ps.setString(7, item.get("fk_com_id").toString() );
						ps.setString(8, item.get("project_id").toString() );
						ps.addBatch();
					}
				}
			}
			ps.executeBatch();
			conn.commit();
			return true;
		} catch (SQLException e) {  
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}  
			e.printStackTrace();
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns true when a rule of the same component has a check_name equal to checkName but
	 * different from nCheckName. Passing the same value for both always gives false. An
	 * SQLException counts as a clash and returns true.
	 */
	public boolean updateCell(int projectId, int fk_com_id, String nCheckName, String checkName) throws SQLException{
		boolean isExists = false;
		Session session = openSession();
		Connection conn = session.connection();
		ResultSet rs = null;
		String sql = "select * from tc_constraints_rule where project_id = ? and fk_com_id = ? and check_name is not null and check_name != ? and check_name = ?";
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, fk_com_id);
			ps.setString(3, nCheckName);
			ps.setString(4, checkName);
			rs = ps.executeQuery();
			if(rs.next()){
				isExists = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
			isExists = true;
			logger.debug(e.getMessage());
		}
		finally {
			closeResources(conn, session);
		}
		return isExists;
	}
	/**
	 * Empty entry point; running it does nothing.
	 */
	public static void main(String[] args){
		
	}
}
