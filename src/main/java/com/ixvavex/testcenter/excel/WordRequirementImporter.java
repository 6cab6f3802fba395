/*
 * Reads a requirements outline out of a Word document through COM automation, turns it into a tree
 * of ResultNode objects and writes that tree as rows of the requirement table in one transaction.
 * importWordFile drives the run: it joins the COM apartment, openDocument starts a hidden Word and
 * opens the file, parseOutlineWithTabs walks the paragraphs, and saveRequirements checks for name
 * clashes and batch-inserts; closeWord and ComThread.Release always run last. The Word handles,
 * rootNode, maxRqid and createdDate are instance fields shared across these steps, so one instance
 * serves one import at a time. loadTreeFromDatabase reads a stored tree back through parent_id
 * links and prints it.
 */
package com.ixvavex.testcenter.excel;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.jacob.activeX.ActiveXComponent;
import com.jacob.com.ComThread;
import com.jacob.com.Dispatch;
import com.jacob.com.Variant;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.hibernate.Session;

import com.ixvavex.testcenter.util.CommonUtils;


/**
 * ResultNode fields carry requirement data here: sheetId holds the outline number, uniqueKey the
 * name, resultStatus the theme, failCount the priority code, totalCount the type code, index the
 * depth, lineNo the rqid, successCount on the root the node total, and errorCount the number of
 * children attached under a node.
 */
public class WordRequirementImporter { 
	private ActiveXComponent wordApp; 
	
	/**
	 * Set by openDocument; parsing returns null while it is still null.
	 */
	private Dispatch document;// 打开的word文档
	private Dispatch appDispatch;
	private ResultNode rootNode;;
	/**
	 * Starts at the project's highest existing RQID and is incremented once per inserted node, so
	 * new rows get consecutive ids after it.
	 */
	int maxRqid = 0;
	/**
	 * One timestamp, taken before inserting, is written to every row of the same import; closeWord
	 * clears it.
	 */
	Timestamp createdDate = null;
	
	/**
	 * These maps turn the label after the type or priority prefix into the integer stored in the
	 * type or priority column; a label must match a key exactly after trimming.
	 */
	private Map typeCodes = null;
	private Map priorityCodes = null;
	
	/**
	 * Codes run 0 to 3 in both maps; parsePriority and parseType return 0 for an unknown label,
	 * which is the same code as the first entry.
	 */
	public WordRequirementImporter(){
		priorityCodes = new HashMap();
		priorityCodes.put("低级", 0);
		priorityCodes.put("中级", 1);
		priorityCodes.put("高级", 2);
		priorityCodes.put("最高级", 3);
		typeCodes = new HashMap();
		typeCodes.put("功能", 0);
		typeCodes.put("标准", 1);
 		typeCodes.put("系统", 2);
		typeCodes.put("质量", 3);
	}
	

	/**
	 * Needs ComThread.InitMTA on the calling thread first, as importWordFile does. Each call
	 * starts a separate Word instance and keeps it, and the opened document, in fields until
	 * closeWord quits it.
	 */
	private void openDocument(String fileName) {
		wordApp = new ActiveXComponent("Word.Application"); 
		appDispatch = wordApp.getObject(); 
		/* 可见性 */
		Dispatch.put(appDispatch, "Visible", new Variant(false));
		// 打开word文件
		document = Dispatch.call(
				wordApp.getProperty("Documents").toDispatch(), 
				"Open", fileName).toDispatch(); 
	}

	/**
	 * Runs the same three-state walk as parseOutlineWithTabs, with these differences: the tab is
	 * located with indexOfTabByte, and the name is whatever lies between the tab and the last
	 * three characters. Nodes are keyed by name alone, so a repeated name replaces the earlier map
	 * entry, and body headings are found by searching the tree with findNodeByName.
	 */
	private List parseOutline() {
		List result = new ArrayList();
		try {
			rootNode = new ResultNode();
			rootNode.setSheetId("0");
			rootNode.setIndex(0);

			rootNode.addSuccess(1);

			rootNode.setUniqueKey("银行项目");
			Map map = new HashMap();
			if (document == null)
				return null;
			Dispatch docRange = Dispatch.get(document, "Paragraphs")
					.toDispatch();

			int count = Dispatch.get(docRange, "Count").getInt();
			if (count < 1)
				return null;
			List nameList = new ArrayList();
			String curLevel = "";
			String curTopic = "";
			String curName = "";
			ResultNode currentNode = null;
			int type = 0;
			for (int i = 1; i < count; i++) {
				String l_paraText = Dispatch.get(
						Dispatch.get(Dispatch.call(docRange, "Item",new Variant(i)).toDispatch(), "Range").toDispatch(), "Text").toString();
				System.out.println(l_paraText);
				if (l_paraText.trim().equals("目  录")) {
					if (type == 0)
						type = 1;
					continue;
				} else if (l_paraText.trim().equals("主  题")) {
					type = 2;
					currentNode = null;
					continue;
				}
				if (type == 0) {

					if (l_paraText.startsWith("项目名称:")) {
						rootNode.setUniqueKey(l_paraText.substring(5).trim());
						result.add(rootNode.getUniqueKey());

						continue;
					}
				} else if (type == 1) {
					int i0 = indexOfTabByte(l_paraText);
					if (i0 < 1 || i0 > 12)
						continue;
					String temp = l_paraText.substring(0, i0);
					String temp2 = l_paraText.substring(i0 + 1, l_paraText
							.length() - 3);
					nameList.add(temp2);
					ResultNode node = new ResultNode();
					node.setUniqueKey(temp2.trim());
					node.setSheetId(temp);
					node.setResultStatus(node.getUniqueKey());
					result.add(node.getUniqueKey());
					
					map.put(node.getUniqueKey(), node);
					if (!curLevel.equals("")) {

						currentNode = (ResultNode) map.get(curName);
						if (!temp.startsWith(curLevel)) {
							int j = 10;
							while (j > 0) {
								if (currentNode.getSheetId().equals("0")) {
									rootNode.addChild(node);
									node
											.setIndex(rootNode.getIndex() + 1);
									rootNode.addSuccess(1);
									node.setParent(rootNode);
									break;
								} else {

									if (temp.startsWith(currentNode
											.getSheetId())) {
										node.setParent(currentNode);
										node
												.setIndex(currentNode
														.getIndex() + 1);
										rootNode.addSuccess(1);
										currentNode.addChild(node);
										break;
									}
								}
								currentNode = currentNode
										.getParent();
								j--;
							}
						}

						else {
							node.setParent(currentNode);
							node.setIndex(currentNode.getIndex() + 1);
							rootNode.addSuccess(1);
							currentNode.addChild(node);

						}
					}
					// 加根节点下

					else {
						rootNode.addChild(node);
						node.setIndex(rootNode.getIndex() + 1);
						node.setParent(rootNode);
						rootNode.addSuccess(1);

					}

					curLevel = temp;
					curName = temp2;
				} else if (type == 2) {
					// A body line that starts with the next expected contents name opens that
					// entry's section; priority 3 and type 1 are set as defaults until its own
					// lines override them.
					if (nameList.size() > 0
							&& l_paraText.startsWith(nameList.get(0)
									.toString())) {
						Iterator it = rootNode.getChildren().iterator();
						while (it.hasNext()) {
							ResultNode child = (ResultNode) it.next();
							ResultNode node = findNodeByName(child, nameList
									.get(0).toString());
							if (node != null) {
								currentNode = node;
								break;
							}
						}
						currentNode.setFailCount(3);
						currentNode.setTotalCount(1);
						nameList.remove(0);
						continue;

					}
					if (currentNode != null) {
						if (l_paraText.startsWith("测试主题")) {
							currentNode.setResultStatus(l_paraText.substring(4)
									.trim());
						} else if (l_paraText.startsWith("优先级")) {
							int code = parsePriority(l_paraText);
							currentNode.setFailCount(code);
						} else if (l_paraText.startsWith("类型")) {
							int t = parseType(l_paraText);

							currentNode.setTotalCount(t);
						} else

							currentNode.appendText(l_paraText);
					}
				}
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	/**
	 * Drops the three characters the caller matched as the priority prefix, then trims and looks
	 * up the rest; for example, the prefix followed by a space and 中级 gives 1.
	 */
	private int parsePriority(String l_paraText) {
		Object obj = priorityCodes.get(l_paraText.substring(3).trim());
		if (obj == null) {
			return 0;
		}
		return Integer.parseInt(obj.toString());
	}


	/**
	 * Works like parsePriority with a two-character prefix: the rest of the line, trimmed of
	 * spaces and the paragraph mark, must equal a typeCodes key, otherwise 0 is returned.
	 */
	private int parseType(String l_paraText) {
		Object obj = typeCodes.get(l_paraText.substring(2).trim());
		if (obj == null) {
			return 0;
		}
		return Integer.parseInt(obj.toString());
	}

	/**
	 * Depth-first search for the first node whose number equals names[0] and whose name equals
	 * names[1]; a null child list ends that branch.
	 */
	private ResultNode findNodeByNames(ResultNode node, String[] names) {
		if (node.getUniqueKey().equals(names[1])
				&& node.getSheetId().equals(names[0]))
			return node;
		List list = node.getChildren();
		if (list == null)
			return null;

		Iterator it = list.iterator();
		while (it.hasNext()) {
			node = findNodeByNames((ResultNode) it.next(), names);
			if (node != null)
				return node;
		}
		return null;
	}

	/**
	 * Pre-order search that returns the first node whose name matches, so with repeated names the
	 * one nearest the start of the tree wins.
	 */
	private ResultNode findNodeByName(ResultNode node, String name) {
		if (node.getUniqueKey().equals(name))
			return node;
		List list = node.getChildren();
		if (list == null)
			return null;
		Iterator it = list.iterator();
		while (it.hasNext()) {
			node = findNodeByName((ResultNode) it.next(), name);

			if (node != null)
				return node;

		}
		return null;
	}

	// 按gb2312字节计算第一个制表符的位置,没有则返回0
	private int indexOfTabByte(String s) {
		// The index counts GB2312 bytes, not characters. The method returns 0 both for a leading
		// tab and for no tab, and parseOutline skips the line in either case.
		int i = 0;
		try {
			byte[] bytes = s.getBytes("gb2312");
			for (i = 0; i < bytes.length; i++) {
				char c = (char) (bytes[i] & 0xff);
				// Masking with 0xff reads the byte as 0 to 255, and 9 is the tab code.
				if ((bytes[i] & 0xff) == 9)
					return i;

			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	private void closeWord() {
		if (document != null) {
			try {
				// Closes without saving, since 0 is Word's do-not-save option.
				Dispatch.call(document, "Close", new Variant(0));
				document = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Clears per-import state so the instance can run another import; rootNode is gone after
		// this, so printSummary must run before it.
		appDispatch = null;
		createdDate = null;
		rootNode = null;
		if (wordApp != null) {
			// Quits the Word process started in openDocument; this still runs when closing the
			// document failed.
			Dispatch.call(wordApp, "Quit");
			wordApp = null;
		}
	}

	/**
	 * Needs a parsed tree in rootNode. The total is the root's success count: 1 for the root plus
	 * one for each node attached to the tree.
	 */
	public void printSummary() {

		System.out.println("....................读取信息");
		ResultNode node = rootNode;

		System.out.println("total:" + rootNode.getSuccessCount());
		printNodes(rootNode);
	}

	/**
	 * Pre-order walk that prints each node's number and name; the node passed in is not printed
	 * itself.
	 */
	private void printNodes(ResultNode node) {
		List list = node.getChildren();

		if (list != null && list.size() > 0) {

			for (ResultNode n : (List<ResultNode>) list) {
				System.out.println("_name:" + n.getSheetId() + " "
						+ n.getUniqueKey());
				printNodes(n);
			}
		}
	}

	/**
	 * The result map uses these codes: 0 with a message when parsing produced no names, 1 with the
	 * list of names already stored for the project, 2 with fail after any exception, and 3 with
	 * success after the commit. Autocommit is off, so the rows become visible only at
	 * conn.commit().
	 */
	private Map saveRequirements(String accessoryName, String projectId,
			List names) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map map = new HashMap();
		DataSource ds = null;
		try {
			ds = createDataSource();
			conn = ds.getConnection();
			conn.setAutoCommit(false);
			StringBuffer condition = new StringBuffer();
			if (names == null || names.size() == 0) {

				map.put(0,
						"word解析不成功,所导入word没有按照格式编写");
				return map;
			} 
			// One placeholder is added per name and the trailing comma is then dropped, so three
			// names give name in(?,?,?), with projectId as parameter 1 and the names as parameters
			// 2 to 4.
			condition.append(
					"select name from requirement where project_Id=? and name in(");
			for (int j = 0; j < names.size(); j++) {
				condition.append("?,");
			}
			condition.deleteCharAt(condition.length() - 1)
					.append(")");
			pstmt = conn.prepareStatement(condition.toString());
			pstmt.setString(1, projectId);
			int index = 2;
			for (String name : (List<String>) names) {
				pstmt.setString(index++, name);
			}
			rs = pstmt.executeQuery();
			List passedNames = new ArrayList();
			while (rs.next()) {
				passedNames.add(rs.getString(1));
			}
			// 已存在同名需求时返回这些名称
			if (passedNames.size() > 0) {
				// Any clash stops the import before inserting. Names are compared in the form
				// insertNodeRecursive stores: number and name joined by a space, and the root name
				// alone.
				map.put(1, passedNames);
				return map;
			}

			pstmt = conn
					.prepareStatement("select max(RQID) from requirement where project_id=?");
			pstmt.setString(1, projectId);
			rs = pstmt.executeQuery();
			// A max over no rows yields SQL NULL, which getInt reads as 0, so a project's first
			// import numbers its rows from 1.
			if (rs.next())
				maxRqid = rs.getInt(1);
			createdDate = CommonUtils.nowTimestamp();
			pstmt = conn
					.prepareStatement("insert into requirement(rqid,project_id,name,covered,author,created_date,priority,type,review,parent_id,level,description,theme,filename) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// A blank number on the root makes its stored name the project name alone, which
			// matches the first entry of names.
			rootNode.setSheetId("");
			// Pre-order numbering gives each parent its rqid before its children are bound, so
			// their parent_id can read it.
			insertNodeRecursive(0, rootNode, pstmt, accessoryName,
					projectId);
			// Sends the rows still pending after the last flush inside insertNodeRecursive.
			pstmt.executeBatch();
			conn.commit();
			map.put(3, "success");
		} catch (Exception e) {
			e.printStackTrace();
			map.put(2, "fail");
		} finally {

			if (conn != null) {
				if (rs != null)
					rs.close();
				if (pstmt != null)
					pstmt.close();
				if (conn != null)
					conn.close();
			}
			if (ds != null)
				((BasicDataSource) ds).close();
			closeSession(session);
		}
		return map;
	}

	/**
	 * Binds one row per node, then recurses into the children in list order. Columns are filled as
	 * follows: rqid from maxRqid; name as number plus name; covered and review fixed at 1;
	 * accessoryName as both author and filename; the shared createdDate; priority from failCount
	 * and type from totalCount; parent_id 0 for the root; level from index; description from the
	 * appended body text; theme from resultStatus.
	 */
	private int insertNodeRecursive(int count, ResultNode node,
			PreparedStatement pstmt, String accessoryName, String projectId)
			throws SQLException {
		maxRqid++;
		node.setLineNo(maxRqid);
		pstmt.setInt(1, node.getLineNo());
		pstmt.setString(2, projectId);
		pstmt.setString(3, (node.getSheetId() + " " + node.getUniqueKey())
				.trim());
		pstmt.setInt(4, 1);
		pstmt.setString(5, accessoryName);
		pstmt.setTimestamp(6, createdDate);
		pstmt.setInt(7, node.getFailCount());
		pstmt.setInt(8, node.getTotalCount());
		pstmt.setInt(9, 1);
		pstmt.setInt(10, node.getParent() == null ? 0 : node.getParent()
				.getLineNo());
		pstmt.setInt(11, node.getIndex());
		pstmt.setString(12, node.getBufferedText());
		pstmt.setString(13, node.getResultStatus());
		pstmt.setString(14, accessoryName);

		pstmt.addBatch();
		count++;
		// Pending rows are sent whenever the count handed down reaches a multiple of 200, and the
		// count then restarts at 0 for this call and the children it passes it to.
		if (count > 0 && count % 200 == 0) {
			pstmt.executeBatch();
			count = 0;
		}
		List list = node.getChildren();

		if (list != null && list.size() > 0) {

			for (ResultNode n : (List<ResultNode>) list) {
				insertNodeRecursive(count, n, pstmt, accessoryName,
						projectId);
			}
		}

		return count;
	}

	private Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	private void closeSession(Session session) {
		if (session != null)
			session.close();
	}

	/**
	 * Returns the code map from saveRequirements, or null when an exception escapes opening or
	 * saving. The finally block quits Word and releases the COM thread on every path, including
	 * the return inside try.
	 */
	public Map importWordFile(String file, String accessoryName,
			String projectId) {
		List result = null;
		 try {
			 // Joins the multithreaded COM apartment for this thread, and must be paired with
			 // ComThread.Release in the finally block.
			 ComThread.InitMTA();
				openDocument(file); 
				result = parseOutlineWithTabs();
				// Must run before closeWord, because closeWord clears the rootNode that
				// saveRequirements inserts from.
				return saveRequirements(accessoryName, projectId, result);
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			 closeWord();
			 ComThread.Release();
		 }

		return null;
	}

	/**
	 * Only driver, user, password and URL reach the returned pool. The pool properties feed a
	 * factory result that is thrown away. URL and account are those of hibernate.cfg.xml.
	 */
	private DataSource createDataSource() throws Exception {

		// Callers cast the result back to BasicDataSource and close it when they are done.
		BasicDataSource ds = new BasicDataSource();
		Properties prop = new Properties();
		// 初始化DBCP属性
		prop.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		prop.setProperty("maxActive", "10");
		prop.setProperty("maxIdle", "20");
		prop.setProperty("minIdle", "5");
		prop.setProperty("initialSize", "10");
		prop.setProperty("maxWait", "-1");// 如果无法获取,永远等待
		// 连接地址与账号取自 hibernate.cfg.xml
		prop.setProperty("url", HibernateSessionFactory.getConfiguration().getProperty("connection.url"));
		prop.setProperty("username", HibernateSessionFactory.getConfiguration().getProperty("connection.username"));
		prop.setProperty("password", HibernateSessionFactory.getConfiguration().getProperty("connection.password"));
		((BasicDataSource) BasicDataSourceFactory.createDataSource(prop)).close();
		ds.setDriverClassName(prop.getProperty("driverClassName"));
		ds.setUsername(prop.getProperty("username"));
		ds.setPassword(prop.getProperty("password"));
		ds.setUrl(prop.getProperty("url"));
		return ds;

	}


	/**
	 * Builds the tree in rootNode and returns the names used for the clash check: the project name
	 * first, then number plus name for each contents entry. Returns null for an empty document, on
	 * any exception, when a contents entry appears after paragraph 400, or when the body heading
	 * was never reached; saveRequirements reports that null as a format error.
	 */
	private List parseOutlineWithTabs() {
		List result = new ArrayList();
		try {
			rootNode = new ResultNode();
			rootNode.setSheetId("0");
			rootNode.setIndex(0);

			rootNode.addSuccess(1);

			rootNode.setUniqueKey("银行项目");
			new ResultNode(rootNode);
			// Keyed by number concatenated with name, so 1.2 and Login give 1.2Login, and equal
			// names under different numbers stay apart.
			Map map = new HashMap();
			if (document == null)
				return null;
			Dispatch docRange = Dispatch.get(document, "Paragraphs")
					.toDispatch();

			int count = Dispatch.get(docRange, "Count").getInt();
			if (count < 1)
				return null;
			// Holds number and name pairs in contents order. Only the head of this list is
			// matched, so the body must present its sections in that same order.
			List nameList = new ArrayList();
			String curLevel = "";
			String[] temp3 = null;
			String curTopic = "";
			String curName = "";
			ResultNode currentNode = null;
			int type = 0;
			// Word paragraph indexes start at 1 and run up to count.
			for (int i = 1; i <= count; i++) {
				String l_paraText = Dispatch.get(
						Dispatch.get(Dispatch.call(docRange, "Item", new Variant(i)).toDispatch(), "Range").toDispatch(), "Text").toString();
				// Headings are compared after trim, which also removes the trailing paragraph
				// mark. The state is 0 before the contents heading, 1 inside the contents and 2
				// after the body heading; a later contents heading no longer changes it.
				if (l_paraText.trim().equals("目  录")) {
					if (type == 0)
						type = 1;
					continue;
				} else if (l_paraText.trim().equals("主  题")) {
					type = 2;
					currentNode = null;
					continue;
				}
				if (type == 0) {

					// Before the contents, only the project-name line matters, and its text after
					// the five-character prefix becomes the root name.
					if (l_paraText.startsWith("项目名称:")) {
						rootNode.setUniqueKey(l_paraText.substring(5).trim());
						result.add(rootNode.getUniqueKey());
						continue;
					}
				} else if (type == 1) {
					// Worked case: 1.2, tab, Login, tab, 5 gives a first tab at 3 and a last tab
					// at 9, so the number is 1.2 and the name is Login; the text after the last
					// tab is dropped.
					int i0 = l_paraText.indexOf("\t");
					int i0_1 = l_paraText.lastIndexOf("\t");
					// A number must be 1 to 12 characters long, otherwise the line is not treated
					// as an entry.
					if (i0 < 1 || i0 > 12)
						continue;
					// An entry this far into the document aborts the whole parse with null.
					if (i > 400)
						return null;
					// 需要编号和名称两段以制表符分隔
					if (i0 >= i0_1) {
						continue;
					}
					String temp = l_paraText.substring(0, i0);
					String temp2 = l_paraText.substring(i0 + 1, i0_1).trim();
					temp3 = new String[] { temp, temp2 };
					nameList.add(temp3);
					ResultNode node = new ResultNode();
					node.setUniqueKey(temp2);
					node.setSheetId(temp);
					node.setResultStatus(node.getUniqueKey());
					result.add(node.getSheetId() + " " + node.getUniqueKey());

					map.put(temp.concat(node.getUniqueKey()), node);
					// After the first entry, placement starts from the previous entry: a number
					// that begins with the previous number becomes its child, for example 1.2.1
					// after 1.2.
					if (!curLevel.equals("")) {

						currentNode = (ResultNode) map.get(curLevel
								.concat(curName));
						if (!temp.startsWith(curLevel)) {
							int j = 10;
							// Otherwise the code walks up at most ten ancestors. The first
							// ancestor whose number prefixes the new one adopts it, and reaching
							// the root (number 0) attaches it there; 2 after 1.2.1 climbs through
							// 1.2.1, 1.2 and 1 and lands at the root.
							while (j > 0) {
								if (currentNode.getSheetId().equals("0")) {
									rootNode.addChild(node);
									node
											.setIndex(rootNode.getIndex() + 1);
									rootNode.addSuccess(1);
									node.setParent(rootNode);
									// Each attachment bumps the parent's errorCount, which
									// mergeNode later uses to decide which branches to descend
									// into.
									rootNode.addError(1);
									break;
								} else {

									if (temp.startsWith(currentNode
											.getSheetId())) {
										node.setParent(currentNode);
										node
												.setIndex(currentNode
														.getIndex() + 1);
										rootNode.addSuccess(1);
										currentNode.addChild(node);
										currentNode.addError(1);
										break;
									}
								}
								currentNode = currentNode
										.getParent();
								j--;
							}
						}

						else {
							node.setParent(currentNode);
							currentNode.addError(1);
							node.setIndex(currentNode.getIndex() + 1);
							rootNode.addSuccess(1);
							currentNode.addChild(node);

						}
					}
					// 加根节点下

					else {
						// The first entry always goes under the root, at depth 1.
						rootNode.addChild(node);
						node.setIndex(rootNode.getIndex() + 1);
						node.setParent(rootNode);

						rootNode.addSuccess(1);
						rootNode.addError(1);

					}

					// The new entry becomes the reference point for placing the next one.
					curLevel = temp;
					curName = temp2;
				} else if (type == 2) {

					// A body line starting with the next expected contents name opens that
					// section. The previous section is merged first, then the entry is fetched
					// from the map with priority 3 and type 1 as defaults until its own lines set
					// them.
					if (nameList.size() > 0)
						temp3 = (String[]) nameList.get(0);
					if (nameList.size() > 0
							&& l_paraText.startsWith(temp3[1])) {
						if (currentNode != null) {
							mergeNode(rootNode, currentNode);
						}
						currentNode = (ResultNode) map.get(temp3[0].concat(
								temp3[1]));
						currentNode.setFailCount(3);
						currentNode.setTotalCount(1);
						nameList.remove(0);

					} else {
						// Lines before the first recognised section are ignored.
						if (currentNode == null) {
							continue;
						}

						// Prefixed lines set the theme, priority or type; every other line is
						// appended to the current entry's description.
						if (l_paraText.startsWith("测试主题")) {
							currentNode.setResultStatus(l_paraText.substring(4)
									.trim());
						} else if (l_paraText.startsWith("优先级")) {
							int code = parsePriority(l_paraText);
							currentNode.setFailCount(code);
						} else if (l_paraText.startsWith("类型")) {
							int t = parseType(l_paraText);
							currentNode.setTotalCount(t);
						} else {

							currentNode.appendText(l_paraText);
						}
					}
				}
			}

			System.out.println("............................解析word结束");
			// Without the body heading, the document is treated as not being in the expected
			// format.
			if (type != 2) {
				result = null;
				temp3 = null;
				return null;
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads the subtree under node from rows whose parent_id equals node's rqid. All direct
	 * children are read and the cursor closed before recursing, so only one result set is open at
	 * a time; recursion ends only if the parent_id links contain no cycle. Children get only rqid
	 * and name.
	 */
	public ResultNode loadChildren(ResultNode node,Connection conn,String projectId) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = conn.prepareStatement(
					"select rqid,name from requirement where project_id=? and parent_Id =?"
				);
			ps.setString(1, projectId);
			ps.setInt(2, node.getLineNo());

		rs = ps.executeQuery();
		ResultNode child = null;
		while(rs.next())
		{
			child = new ResultNode();
			child.setLineNo(rs.getInt(1));
			child.setUniqueKey(rs.getString(2));
			node.addChild(child);

		}


		rs.close();
		ps.close();
		if (node.getChildren() != null) {
			int n = node.getChildren().size();
			for (int i = 0; i < n; i++)
			loadChildren((ResultNode) node.getChildren().get(i),conn,projectId);
			}
	}
		finally
		{
		// Closing again after a normal run is a no-op under JDBC. Errors here, including a null rs
		// when the query never ran, are swallowed so the original exception still propagates.
		try{
				rs.close();
				ps.close();
	}catch(Exception e)
	{

		}
	}
		return node;
		}

	/**
	 * Searches the tree for the node with the same number as node and copies node's theme,
	 * priority, type and, when it is a different object, its text onto it, setting caseNo to 1.
	 * Returns whether a match was found; children whose errorCount is below 1 are not visited.
	 */
	private boolean mergeNode(ResultNode root, ResultNode node) {
		if (root.getSheetId().equals(node.getSheetId())) {
			root.setResultStatus(node.getResultStatus());
			root.setFailCount(node.getFailCount());
			root.setTotalCount(node.getTotalCount());
			if (root != node)
				root.appendText(node.getBufferedText());
			root.setCaseNo(1);
			// For a match with no attached children, the errorCount of its parent's parent drops
			// by one.
			if (root.getErrorCount() == 0) {

				ResultNode parent = root.getParent();
				parent.getParent().addError(-1);
				if (parent.getErrorCount() == 0) {
					parent.getParent();
				}
			}

			return true;
		}
		List list = root.getChildren();
		if (list == null)
			return false;

		Iterator it = list.iterator();
		while (it.hasNext()) {

			ResultNode child = (ResultNode) it.next();
			if (child.getErrorCount() < 1)
				continue;
			if (mergeNode(child, node)) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Reads back the tree of project 1 under rqid 1, labelled with a fixed name, and prints it;
	 * the pool is closed in finally even when loading fails.
	 */
	public void loadTreeFromDatabase(){
		

	ResultNode node = new ResultNode();
	node.setLineNo(1);
	node.setUniqueKey("测试客户");
	Connection conn = null;
	DataSource ds = null;
	try {
	ds = createDataSource();
	conn = ds.getConnection();
	loadChildren(node,conn,"1");
	printTree(node);
	} catch (Exception e) {
	e.printStackTrace();
	
	}finally{
		try {
			if (conn != null)
				conn.close();
			if (ds != null)
				((BasicDataSource) ds).close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}

	/**
	 * Pre-order print of rqid and name, starting with the node passed in.
	 */
	private void printTree(ResultNode node) {
		System.out.println("rqid:"+node.getLineNo()+"....name:"+node.getUniqueKey());
		List list = node.getChildren();
		if(list!=null){
		Iterator it = list.iterator();
		while(it.hasNext()){
			printTree((ResultNode)it.next());
		}
		}
		
	}

	/**
	 * Runs only the database read-back; Word is not involved.
	 */
	public static void main(String[] args) throws Exception{
		new WordRequirementImporter().loadTreeFromDatabase();
	}
}
