/*
 * Imports a batch of test cases into a project. It first rebuilds the project's existing case-set
 * (group) paths from the allcase table. It then merges them with the slash-separated group paths
 * of the incoming CaseBeans into a CaseNode tree and refuses the import if case names clash. After
 * that it assigns ids and tiers and writes groups, cases and manual steps on one connection in one
 * transaction. importCases fixes the order of the steps. The path-to-[id, tier] map is shared
 * state: collectNodeBeans writes newly assigned group ids and tiers into it, and assignIds reads
 * them back, so the group pass must come first.
 */
package com.ixvavex.testcenter.dao2;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.excel.CaseNode;
import com.ixvavex.testcenter.util.CommonUtils;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.jfree.util.Log;

public class CaseImporter extends UserScopedDao {

	/**
	 * Table helper whose countRowsAt results are used in importCases as the first new group id,
	 * the first case id and the first Set table number.
	 */
	protected final TableNames dbHelper = DaoFactoryImpl.getInstance()
			.getTableNames();
	Logger logger = Logger.getLogger(CaseImporter.class);

	// 组织 用例目录

	private List buildGroupTree(List caseBeans, Map existingGroups) {
		/** 已处理过的用例集路径 */
		Map<String, Object> groupskeyMap = new HashMap<String, Object>();
		// Builds a forest from each bean's group path; for "A/B/C" the prefixes "A", "A/B" and
		// "A/B/C" each become one node, created once however many beans share them. Groups already
		// in the database keep their id and tier; others get id -1 and a null tier, filled in
		// later by collectNodeBeans.
		Map<String, CaseNode> currentNodes = new HashMap<String, CaseNode>();
		// Only first path segments end up here, because every deeper prefix was handled on an
		// earlier pass of the inner loop and so has a node in currentNodes.
		List<CaseNode> roots = new ArrayList<CaseNode>();

		for (Object o : caseBeans) {
			CaseBean caseBean = (CaseBean) o;

			String path = "";
			String parentPath = "";
			// Stays 0, so every node's order starts as 0; for roots this becomes the stored parent
			// id.
			Integer rootParentId = 0;

			String[] names = caseBean.getGroup_Name().split("/");

			for (int i = 0; i < names.length; i++) {
				if (i == 0) {
					path = names[i];
				} else {
					path = path.concat("/").concat(names[i]);
				}

				// 判断是否缓存了当前用例集
				if (groupskeyMap.get(path) == null) {
					// 数据库中已存在的用例集沿用其id和tier
					String[] existing = (String[]) existingGroups.get(path);
					Integer groupId;
					String tier;
					if (existing != null) {
						groupId = Integer.parseInt(existing[0]);
						tier = existing[1];
					} else {
						tier = null;
						groupId = -1;
					}

					CaseNode c = new CaseNode();
					c.setCaseName(names[i]);
					c.setOrder(rootParentId);

					c.setTitle(tier);
					c.setPath(path);
					c.setCaseId(groupId);
					// Only the presence of the key matters; it marks the path as already turned
					// into a node.
					groupskeyMap.put(path, -1);

					// 父路径已有节点时挂到其下，否则作为根节点
					if (currentNodes.get(parentPath) != null) {
						currentNodes.get(parentPath).addChild(c);
					} else {
						roots.add(c);
					}

					currentNodes.put(path, c);
				}
				// Advances even when the node already existed, so the next segment attaches under
				// the shared node.
				parentPath = path;
			}
		}

		return roots;
	}

	/**
	 * Reads the project's level-0 rows and returns full path -> [id as string, tier]; a root row
	 * (parent_id 0) is keyed by its name, a child by its parent's path + "/" + name. A child looks
	 * up its parent only among rows already read in this loop.
	 */
	private Map loadCaseNodes(Integer projectId) throws SQLException {
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, String[]> currentNodes = new HashMap<String, String[]>();
		Map<Integer, CaseNode> allcaseMap = new HashMap<Integer, CaseNode>();

		try {
			Session session = openSession();
			connection = session.connection();
			ps = connection
					.prepareStatement("select pk_Id,name,parent_id,tier from allcase where level = 0 and project_id = ? order by parent_id");
			ps.setInt(1, projectId);

			rs = ps.executeQuery();
			CaseNode c = null;
			CaseNode parentNode = null;
			while (rs.next()) {
				if (rs.getInt(3) == 0) {
					c = new CaseNode();
					c.setCaseId(rs.getInt(1));
					c.setCaseName(rs.getString(2));

					allcaseMap.put(rs.getInt(1), c);
					currentNodes.put(c.getCaseName(), new String[] {
							String.valueOf(c.getCaseId()), rs.getString(4) });

				} else {
					parentNode = allcaseMap.get(rs.getInt(3));
					c = new CaseNode();
					c.setCaseId(rs.getInt(1));
					c.setCaseName(parentNode.getCaseName().concat("/").concat(rs.getString(2)));

					parentNode.addChild(c);
					allcaseMap.put(rs.getInt(1), c);

					currentNodes.put(c.getCaseName(), new String[] {
							String.valueOf(c.getCaseId()), rs.getString(4) });
				}
			}
		} catch (Exception e) {
			// Any failure is logged and rethrown as SQLException with the cause attached.
			Log.error(e.getMessage());
			throw new SQLException(e.getMessage(), e);
		} finally {
			try {
				// Null is passed for the session, so only the result set, statement and connection
				// go to closeResources.
				closeResources(rs, ps, connection, null);
			} catch (SQLException e) {
				throw e;
			}
		}
		return currentNodes;

	}

	/**
	 * 遍历树，按路径索引每个用例集的id和tier
	 * 
	 * @param groups
	 * @return
	 */
	private Map indexGroupsByPath(List groups) {
		// Flattens the tree into path -> [id, tier]; a new group reads ["-1", null] until
		// collectNodeBeans replaces its entry.
		HashMap<String, String[]> nestedGroupsIndex = new HashMap<String, String[]>();
		for (Iterator it = groups.iterator(); it.hasNext();) {
			CaseNode node = (CaseNode) it.next();
			indexNode(node, nestedGroupsIndex);
		}
		return nestedGroupsIndex;
	}

	/**
	 * Depth-first: a node is indexed before its children, and a node with null children is treated
	 * as a leaf.
	 */
	private void indexNode(CaseNode node, Map index) {
		List children = node.getChildren();
		index.put(node.getPath(),
				new String[] { String.valueOf(node.getCaseId()),
						node.getTitle() });
		if (children == null) {
			return;
		}

		for (Iterator it = children.iterator(); it.hasNext();) {
			CaseNode nested = (CaseNode) it.next();
			indexNode(nested, index);
		}
	}

	/**
	 * 查询所有相同名称和路径的用例名称
	 * 
	 * @param caseBeans
	 * @param nestedGroupsIndex
	 * @return
	 */
	private String findDuplicateCases(List caseBeans, Map nestedGroupsIndex,
			Integer projectId) throws SQLException {

		// Collects clash messages. A case whose name already exists at level 1 under an existing
		// parent group adds its name. A repeated name within the same group in this import adds
		// the bean's row id. Entries are separated by "、", and "" means no clash.
		Session ses = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Map<String, List<String>> isDup = new HashMap<String, List<String>>();
		int i = 0;
		StringBuffer errorInfo = new StringBuffer();
		try {
			ses = openSession();
			connection = ses.connection();
			ps = connection
					.prepareStatement("select pk_Id from allcase where name = ? and level = 1 and project_id = ? and parent_id = ?");
			for (Iterator it = caseBeans.iterator(); it.hasNext();) {
				CaseBean caseBean = (CaseBean) it.next();
				String[] parent = (String[]) nestedGroupsIndex.get(caseBean
						.getGroup_Name());
				// Every bean's full group path was indexed by buildGroupTree; a new group gives
				// -1, and the database check is skipped for it because no stored cases can sit
				// under it.
				Integer parentId = Integer.parseInt(parent[0]);
				if (parentId != null && parentId != -1) {
					// 父目录存在时，查询数据库中是否已有同名用例
					ps.setString(1, caseBean.getCaseName());
					ps.setInt(2, projectId);
					ps.setInt(3, parentId);

					rs = ps.executeQuery();
					while (rs.next()) {
						i++;
						errorInfo.append(caseBean.getCaseName()).append("、");
					}

				}
				// 同一用例集内本次导入的用例名重复
				if (isDup.get(caseBean.getGroup_Name()) == null) {
					// The first case seen for a group starts that group's name list.
					List<String> caseName = new ArrayList<String>();
					caseName.add(caseBean.getCaseName());
					isDup.put(caseBean.getGroup_Name(), caseName);

				} else {
					List<String> caseName = isDup.get(caseBean.getGroup_Name());
					if (caseName.contains(caseBean.getCaseName())) {
						i++;
						errorInfo.append(caseBean.getRowId()).append("、");
					} else {
						caseName.add(caseBean.getCaseName());
					}
				}

				// Scanning ends after the iteration in which the clash count passes 10.
				if (i > 10) {
					break;

				}
			}
			// Drops the trailing separator, so "a、b、" becomes "a、b".
			if (errorInfo.length() > 0) {
				errorInfo.deleteCharAt(errorInfo.length() - 1);
			}
			System.out.println(new StringBuilder("errorInfo:").append(errorInfo.toString()).toString());

		} catch (SQLException e) {

			Log.error(e.getMessage());
			throw e;
		} catch (Exception e) {
			Log.error(e.getMessage());
			throw new SQLException(e.getMessage(), e);
		} finally {
			closeResources(rs, ps, connection, ses);
		}

		return errorInfo.toString();
	}

	/**
	 * Adds the number of nodes still marked -1 in this subtree to number and returns the new
	 * total, so calls can be chained across roots.
	 */
	private int countNewGroups(CaseNode group, int number) {

		if (group.getCaseId() == -1) {
			number++;
		}

		List children = group.getChildren();
		if (children != null) {
			for (Iterator it = children.iterator(); it.hasNext();) {
				CaseNode child = (CaseNode) it.next();
				number = countNewGroups(child, number);
			}
		}
		return number;
	}

	/**
	 * Uses one connection for the whole walk. Each root without a tier gets a fresh three-digit
	 * tier, and collectNodeBeans then numbers new groups depth-first. startingId is threaded
	 * through every call so ids stay consecutive across roots. Only newly created groups produce
	 * CaseBeans.
	 */
	private List buildCaseBeans(List nestedGroups, Integer startingId,
			Map nestedGroupsIndex, Integer projectId) throws SQLException {
		List caseBeanGroups = new ArrayList();
		Session session = null;
		Connection connection = null;
		try {
			session = openSession();
			connection = session.connection();

			// The list for parent 0 is what uniqueName checks and extends, so two new roots in one
			// import never receive the same tier.
			List currentParentNodes = loadTiers("allcase", 0, connection,
					projectId);
			if (currentParentNodes == null) {
				currentParentNodes = new ArrayList();
			}
			for (Iterator it = nestedGroups.iterator(); it.hasNext();) {

				CaseNode caseNode = (CaseNode) it.next();
				if (caseNode.getTitle() == null) {
					caseNode.setTitle(uniqueName("", currentParentNodes));
				}

				// getOrder() is 0 for every root, set in buildGroupTree, so new roots are stored
				// with parent id 0.
				startingId = collectNodeBeans(caseNode, caseNode.getOrder(),
						startingId, caseBeanGroups, nestedGroupsIndex,
						connection, projectId);

			}

			currentParentNodes.clear();
		} catch (SQLException e) {
			Log.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, null, connection, session);
		}

		return caseBeanGroups;
	}

	/**
	 * 在前缀后追加三位序号，生成列表中尚未使用的 tier 并加入列表
	 * 
	 * @param oldName
	 * @param currentNodes
	 * @return
	 */
	private String uniqueName(String oldName, List currentNodes) {

		// Tries prefix + "001", then "002" and so on until the value is absent from the list. For
		// example, prefix "001" with ["001001", "001002"] yields "001003". From 100 on no zero
		// padding is added.
		String name = oldName.concat("001");
		for (int i = 2; currentNodes.contains(name); i++) {

			if (i < 10) {
				name = oldName.concat("00").concat(String.valueOf(i));
			} else if (i >= 10 && i < 100) {
				name = oldName.concat("0").concat(String.valueOf(i));
			} else {
				name = oldName.concat(String.valueOf(i));
			}

		}

		// Recording the result makes the next call with the same list skip it.
		currentNodes.add(name);

		return name;
	}

	/**
	 * Assigns ids to new groups in preorder and returns the next free id. A node's tier must be
	 * set before the node is visited, since its children's tiers use it as their prefix.
	 */
	private Integer collectNodeBeans(CaseNode node, Integer parentId,
			Integer startingId, List result, Map nestedGroupsIndex,
			Connection connection, Integer projectId) throws SQLException {

		List children = node.getChildren();

		// 产生对应的bean
		// 1、如果不存在对应的用例集
		if (node.getCaseId() == -1) {
			// Post-increment: with startingId 500 this node gets 500 and later code sees 501.
			node.setCaseId(startingId++);
			node.setOrder(parentId);
			CaseBean b = new CaseBean();
			// Only the last path segment is stored as the name, while the index entry below is
			// keyed by the full path.
			b.setGroup_Name(node.getCaseName());
			b.setPkId(node.getCaseId());
			b.setParentId(node.getOrder());

			b.setTier(node.getTitle());
			result.add(b);

			// Replaces the ["-1", null] entry so assignIds finds this group's real id and tier.
			nestedGroupsIndex.put(node.getPath(),
					new String[] { String.valueOf(b.getPkId()), b.getTier() });

		}

		if (children != null) {
			List currentParentNodes = null;	
			if (node.getCaseId()!=-1) {
				// The tiers returned for this group's id are what new children must avoid when
				// uniqueName picks theirs.
				currentParentNodes =loadTiers("allcase", node.getCaseId(), connection,projectId);
			}
			
			if (currentParentNodes == null) {
				currentParentNodes = new ArrayList();
			}
			for (Iterator it = children.iterator(); it.hasNext();) {

				CaseNode caseNode = (CaseNode) it.next();
				if (caseNode.getTitle() == null) {
					// Child tier is the parent tier plus three digits; for example, parent "002"
					// gives "002001".
					caseNode.setTitle(uniqueName(node.getTitle(),
							currentParentNodes));
				}

				startingId = collectNodeBeans(caseNode, node.getCaseId(),
						startingId, result, nestedGroupsIndex, connection,
						projectId);

			}
			currentParentNodes.clear();
		}

		return startingId;
	}

	/**
	 * 1 通过projectId获取整颗树 2 递归遍历每个节点，如果这个节点的用例集存在，则直接放回id 3 如果不存在，则产生新的id, 4 对单个用例的关联
	 */
	public String importCases(List casebeans, int projectId, String creator, List columnSeqs)
			throws Exception {

		/**
		 * 查询db , 组装用例集
		 * 
		 */
		List caseGroups = buildGroupTree(casebeans, loadCaseNodes(projectId));

		/** 判断用例集是否已存在 */
		Map nestedGroupsIndex = indexGroupsByPath(caseGroups);
		// A clash ends the import before any id is reserved or any row is written; the caller
		// receives the prefixed message instead of "".
		String errorInfo = findDuplicateCases(casebeans, nestedGroupsIndex,
				projectId);
		if (!"".equals(errorInfo)) {
			Log.info("用例名重复！".concat(errorInfo));
			errorInfo = "用例名重复 :".concat(errorInfo);
			return errorInfo;

		}

		/** 为用例集添加id和table name */
		int groupCount = 0;
		// Number of groups the import must create, passed to countRowsAt for the first id of that
		// range.
		for (Iterator it = caseGroups.iterator(); it.hasNext();) {
			groupCount = countNewGroups((CaseNode) it.next(), groupCount);
		}
		int startingId = dbHelper.countRowsAt("allcase", groupCount,
				projectId);

		// Cases get their own id range and Set table numbers from separate countRowsAt calls sized
		// by the number of beans.
		int startingCaseId = dbHelper.countRowsAt("allcase",
				casebeans.size(), projectId);
		int startingTblId = dbHelper.countRowsAt("set_allcase",
				casebeans.size(), projectId);

		// Must run before assignIds: it writes new groups' ids and tiers into nestedGroupsIndex,
		// without which a case in a new group would read -1 and a null tier, and the tier concat
		// would throw.
		List caseBeanGroups = buildCaseBeans(caseGroups, startingId,
				nestedGroupsIndex, projectId);

		for (int i = 0; i < caseBeanGroups.size(); i++) {
			CaseBean co = (CaseBean) caseBeanGroups.get(i);
			logger.debug("....name:" + co.getGroup_Name() + "...pkId:"
					+ co.getPkId() + ".....parentId:" + co.getParentId()
					+ "..tier:" + co.getTier());
		}

		assignIds(casebeans, startingCaseId, startingTblId, nestedGroupsIndex);

		// 插入数据库
		Session session = null;
		Connection connection = null;
		try {
			session = openSession();
			connection = session.connection();
			// With autocommit off, the groups, cases and steps are committed together, or rolled
			// back together on SQLException.
			connection.setAutoCommit(false);
			// Groups are inserted before the cases that point at them through parent_Id.
			insertCases(caseBeanGroups, connection, projectId, creator);
			insertCaseAttributes(casebeans, creator, connection, projectId, columnSeqs);
			insertManualSteps(casebeans, connection, projectId);
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			if (connection != null) {
				connection.rollback();
			}
			throw e;
		} finally {
			closeResources(null, null, connection, session);
		}

		// An empty string signals success to the caller.
		return "";

	}

	/**
	 * Returns the project's column_seq values for a module type in AP_Order_Id order; errors are
	 * printed, not thrown, leaving an empty or partial list.
	 */
	public List loadColumnSeqs(Integer projectId, Integer moduleType) {
		List<Integer> ret = new ArrayList<Integer>();
		String s = "select column_seq from attributeproject a where projectId = ? and AP_ModuleType= ? order by AP_Order_Id ;";
		Session session = null;
		Connection connection = null;
		ResultSet r = null;

		try {
			session = openSession();
			connection = session.connection();
			PreparedStatement ps = connection.prepareStatement(s);
			ps.setObject(1, projectId);
			ps.setObject(2, moduleType);
			r = ps.executeQuery();
			while (r.next()) {
				ret.add(r.getInt("column_seq"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				closeResources(r, null, connection, session);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * 属性 名称与位置 ab_name,column_seq
	 * 
	 * @param projectId
	 * @return
	 */
	public Map loadAttributeColumns(Integer projectId, Integer moduleType,
			Integer attrIsVisible) {
		// The LinkedHashMap keeps rows in query order; a repeated ab_name keeps its first position
		// but takes the later column_seq.
		Map<String, Integer> ret = new LinkedHashMap<String, Integer>();
		String s = "select column_seq,ab_name " + "from attributeproject ap "
				+ "inner join attribute a on ap.fk_attribute_id = a.id "
				+ "where " + " a.module_type =? " + "and projectid = ?;";
		Session session = null;
		Connection connection = null;
		PreparedStatement ps = null;
		ResultSet r = null;

		try {
			session = openSession();
			connection = session.connection();
			ps = connection.prepareStatement(s);
			ps.setObject(1, moduleType);
			ps.setObject(2, projectId);
			r = ps.executeQuery();
			while (r.next()) {
				ret.put(r.getString("AB_Name"), r.getInt("column_seq"));
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				closeResources(r, ps, connection, session);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}

	/**
	 * 为每个用例分配主键、表名、父用例集id和tier
	 * 
	 * @param caseBeans
	 * @param startingId
	 * @param startingTblNumber
	 * @param nestedGroupsIndex
	 */
	private void assignIds(List caseBeans, Integer startingId,
			Integer startingTblNumber, Map nestedGroupsIndex) {

		// startingId代表allcase表主键值，startingTblNumber是set_allcase表中的个数
		for (Iterator it = caseBeans.iterator(); it.hasNext();) {
			// Gives each case a consecutive pk id and Set table name in input order; for example,
			// starting values 900 and 40 give the first two cases 900/Set40 and 901/Set41.
			CaseBean caseBean = (CaseBean) it.next();

			String[] parents = (String[]) nestedGroupsIndex.get(caseBean
					.getGroup_Name());

			Integer parentId = Integer.parseInt(parents[0]);

			caseBean.setPkId(startingId++);
			caseBean.setTableName("Set" + (startingTblNumber++));
			caseBean.setParentId(parentId);
			// A case's tier is its group's tier plus "000"; for example, "001002" becomes
			// "001002000".
			caseBean.setTier(parents[1].concat("000"));
		}

	}

	private void insertCases(List caseBeans, Connection conn, int projectId,
			String creator) throws SQLException {
		PreparedStatement psmt = null;

		// Group rows: level 0, RQID -1, auditing_state 0, with the group's last path segment
		// written to both GROUP_NAME and NAME.
		String caseInsertSQL = "insert into allcase (PK_ID,PROJECT_ID,RQID,GROUP_NAME,NAME,auditing_state,"
				+ "CREATED_USER,CREATED_DATE,parent_Id,level,tier) values (?,?,?,?,?,?,?,?,?,?,?)";

		try {
			psmt = conn.prepareStatement(caseInsertSQL);
			int index = 1;
			int batchIndex = 0;
			// The loop update resets index to 1, so each row binds from the first placeholder.
			for (Iterator it = caseBeans.iterator(); it.hasNext(); index = 1) {
				CaseBean cb = (CaseBean) it.next();
				psmt.setInt(index++, cb.getPkId());
				psmt.setInt(index++, projectId);
				psmt.setInt(index++, -1);
				psmt.setString(index++, cb.getGroup_Name());
				psmt.setString(index++, cb.getGroup_Name());
				psmt.setInt(index++, 0);
				psmt.setString(index++, creator);
				psmt.setDate(index++, CommonUtils.nowSqlDate());
				psmt.setInt(index++, cb.getParentId());
				psmt.setInt(index++, 0);
				psmt.setString(index++, cb.getTier());
				psmt.addBatch();

				if (batchIndex > 0 && batchIndex % 100 == 0) {
					psmt.executeBatch();
				}

			}
			// Sends whatever is still queued in the batch.
			psmt.executeBatch();
		} finally {
			if (psmt != null) {
				psmt.close();
			}
		}
	}

	private void insertCaseAttributes(List caseBeans, String creator,
			Connection conn, int projectId, List columnSeqs) throws SQLException {

		PreparedStatement psmt = null;

		StringBuffer caseInsertSQL = new StringBuffer();
		// Fifteen fixed columns, then one attribute_<x> column and one "?" per columnSeqs entry,
		// with x taken from the entry's first element.
		caseInsertSQL.append("insert into allcase (PK_ID,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,")
				.append("auditing_state,precondition,CREATED_USER,CREATED_DATE,parent_Id,level,tier ");
		String attrbuteAppend = "";
		for (Iterator it = columnSeqs.iterator(); it.hasNext();) {
			String[] abs = (String[]) it.next();
			caseInsertSQL.append(new StringBuilder(",attribute_").append(
					abs[0]).toString());
			attrbuteAppend = new StringBuilder(String.valueOf(attrbuteAppend)).append(",?").toString();
			
		}

		caseInsertSQL.append(") values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?").append(
				attrbuteAppend).append(")");
		try {
			psmt = conn.prepareStatement(caseInsertSQL.toString());
			CaseBean cb = null;
			int index = 1;
			// After the 15 fixed values, the attribute values are bound in the attribute map's key
			// iteration order. That order and count must match columnSeqs, or values land in the
			// wrong columns or binding fails.
			for (int i = 0; i < caseBeans.size(); i++, index = 1) {
				cb = (CaseBean) caseBeans.get(i);
				psmt.setInt(index++, cb.getPkId());
				psmt.setInt(index++, projectId);
				psmt.setInt(index++, -1);
				psmt.setString(index++, "");
				psmt.setString(index++, cb.getCaseName());
				psmt.setString(index++, cb.getTableName());
				psmt.setString(index++, "");
				psmt.setString(index++, "");
				psmt.setInt(index++, 0);
				psmt.setString(index++, "");
				psmt.setString(index++, creator);
				psmt.setDate(index++, CommonUtils.nowSqlDate());
				psmt.setInt(index++, cb.getParentId());
				// Level 1 marks a case row, as opposed to 0 for group rows.
				psmt.setInt(index++, 1);
				psmt.setString(index++, cb.getTier());

				if (cb.getAttributeMap() != null) {
					for (Iterator iterator = cb.getAttributeMap().keySet()
							.iterator(); iterator.hasNext();) {
						Integer key = (Integer) iterator.next();
						psmt.setString(index++, (String) cb.getAttributeMap()
								.get(key));
					}
				}
				psmt.addBatch();

				// Flushes at i = 100, 200 and so on; the final executeBatch sends the remainder.
				if (i > 0 && i % 100 == 0) {
					psmt.executeBatch();
				}

			}
			psmt.executeBatch();
		} finally {
			if (psmt != null) {
				psmt.close();
			}
		}

	}

	private void insertManualSteps(List casebeans, Connection connection,
			int projectId) throws SQLException {
		PreparedStatement psmt = null;

		// One manualcase row per non-empty step, linked to its case through the Set table name
		// assigned by assignIds.
		String caseInsertSQL = "INSERT INTO manualcase(seq,contant,project_id,table_name,"
				+ "expected_result,created_date,designer,precondition) "
				+ "VALUES(?,?,?,?,?,?,?,?)";

		try {
			CaseBean cb = null;
			int to_seq = 1;
			int batchCount = 0;
			// Taken once, so every step row in this import shares the same created date.
			Date date = CommonUtils.nowSqlDate();

			psmt = connection.prepareStatement(caseInsertSQL);
			ManualCase mc = null;
			int idx = 1;
			for (int i = 0; i < casebeans.size(); i++) {
				cb = (CaseBean) casebeans.get(i);

				List ss = cb.getSteps();
				for (int j = 0; j < ss.size(); j++, idx = 1) {
					mc = (ManualCase) ss.get(j);
					if (mc.getStep() == null) {
						continue;
					}
					if ("".equals(mc.getStep())) {
						continue;
					}
					// seq is the step's position in the original list, so skipped blanks leave
					// gaps: steps "a", "", "c" get seqs 1 and 3.
					to_seq = j + 1;

					psmt.setInt(idx++, to_seq);
					psmt.setString(idx++, mc.getStep());
					psmt.setInt(idx++, projectId);
					psmt.setString(idx++, cb.getTableName());
					psmt.setString(idx++, mc.getExpectedResult());
					psmt.setDate(idx++, date);
					psmt.setString(idx++, mc.getDesigner());
					psmt.setString(idx++, "");

					psmt.addBatch();

					// Counts only rows actually queued and flushes after every 100 of them.
					if (++batchCount > 0 && batchCount % 100 == 0) {
						psmt.executeBatch();
					}

				}

			}
			psmt.executeBatch();
		} finally {

			if (psmt != null) {
				psmt.close();
			}
		}
	}

}
