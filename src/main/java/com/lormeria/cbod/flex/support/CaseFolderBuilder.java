package com.lormeria.cbod.flex.support;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.dao.impl.BaseDao;
import com.ralrivo.tc.dao.DaoFactoryImpl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * 用例树(allcase)的目录与用例行: 按名称链建立/复用目录, 写入用例行。
 * 目录行 level 为 0、table_name 为空; 用例行 level 为 1。tier 由 BaseDao.nextTestcenterTierCode 生成。
 */
public class CaseFolderBuilder {

	/**
	 * The %d is the project id: each project's rows live in its own testcenter_<id> schema. The
	 * column order must match the 14 parameters set in insert.
	 */
	private static final String INSERT = "insert into testcenter_%d.allcase (pk_id,project_id,name,table_name,group_name,parent_id,"
			+ "description,precondition,created_user,created_date,level,tier,version,fk_scene_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * 写入一行: tableName 为空时为目录(level 默认 0), 否则为用例(level 默认 1)。
	 * ac.getTier() 为上级的 tier, 写入后改为本行的 tier; 没有 pkId 时取下一个编号。conn 为空时自开连接并提交。
	 */
	public static void createFolder(Connection conn, Allcase ac, String userName, int projectId, String tableName,
			Integer level) throws SQLException {
		Session session = null;
		// A connection opened here is committed and closed here. A connection passed in by the
		// caller is neither committed nor closed.
		boolean own = conn == null;
		try {
			if (own) {
				session = HibernateSessionFactory.getSession();
				conn = session.connection();
			}
			if (ac.getPkId() == null)
				ac.setPkId(DaoFactoryImpl.getInstance().getTableNames().findRowAt("allcase", 1, projectId, conn));
			if (ac.getParentId() == null)
				ac.setParentId(0);
			// The tier in ac is read as the parent's tier and then replaced by this row's tier.
			// Passing the same object in again would therefore place the new row under this one.
			String parentTier = ac.getTier() == null ? "" : ac.getTier();
			ac.setTier(BaseDao.nextTestcenterTierCode("allcase", parentTier, conn, projectId));
			ac.setProjectId(projectId);
			if (tableName != null)
				ac.setTableName(tableName);
			// An explicit level wins. Otherwise the level is decided after tableName is applied,
			// so a table name already present on ac also counts as a case row.
			ac.setLevel(level != null ? level : Integer.valueOf(ac.getTableName() == null ? 0 : 1));
			insert(conn, ac, userName, projectId);
			// On an exception the session is closed without a commit.
			if (own)
				conn.commit();
		} finally {
			if (session != null)
				session.close();
		}
	}

	/** 新建用例行(用例集表 ac.getTableName())于 ac.getParentId() 之下, ac.getTier() 为上级 tier。 */
	public static void createSet(Allcase ac, String userName, Connection conn) throws SQLException {
		// ac.getProjectId() must not be null, because it is unboxed here.
		createFolder(conn, ac, userName, ac.getProjectId().intValue(), ac.getTableName(), 1);
	}

	/**
	 * 在内存中建立目录链 names, 叶子为名为 caseName 的用例; 返回链的根。parent 非空时链挂在其下。
	 */
	public static Allcase buildFolder(List names, Allcase parent, String caseName, int projectId, String userName,
			Connection conn) {
		// Nothing is written to the database here. names ["A","B"] with a null parent gives
		// A→B→leaf and returns A; with a parent the chain hangs under it and the parent is
		// returned.
		Allcase root = parent;
		Allcase cur = parent;
		if (names != null) {
			for (Iterator it = names.iterator(); it.hasNext();) {
				Allcase folder = new Allcase();
				folder.setName((String) it.next());
				folder.setProjectId(projectId);
				folder.setLevel(0);
				if (cur != null)
					cur.setChildren(folder);
				else
					root = folder;
				cur = folder;
			}
		}
		Allcase leaf = new Allcase();
		leaf.setName(caseName);
		leaf.setCaseName(caseName);
		leaf.setProjectId(projectId);
		leaf.setLevel(1);
		if (cur != null)
			cur.setChildren(leaf);
		else
			root = leaf;
		return root;
	}

	/**
	 * 建立(或复用)目录链 folders 并返回最深一层目录, 其 pkId 与 tier 为导入用例的上级。conn 为空时自开连接并提交。
	 */
	public static Allcase buildCaseGroup(List folders, Allcase parent, String userName, Integer projectId,
			Connection conn, String tableName) throws SQLException {
		Session session = null;
		boolean own = conn == null;
		try {
			if (own) {
				session = HibernateSessionFactory.getSession();
				conn = session.connection();
			}
			// A null parent starts from the root (parent_id 0). An empty folders list returns
			// parent itself, which may be null.
			Allcase cur = parent;
			for (Iterator it = folders.iterator(); it.hasNext();)
				cur = ensureFolder(conn, projectId.intValue(), cur, (String) it.next(), userName);
			if (own)
				conn.commit();
			return cur;
		} finally {
			if (session != null)
				session.close();
		}
	}

	/**
	 * 保存场景生成的用例 (SceneCaseDao.saveCaseSet, saveSceneCaseSetFull): 新用例 (parentId 已给出, 即场景的用例目录;
	 * pkId 与用例集表名已分配) 写入用例行, tier 取上级目录下的下一个编号 (调用方给出的 tier 为上级 tier 加 "000");
	 * 已有的用例 (parentId 为空) 由调用方改名。
	 */
	public static void saveFolders(List cases, String userName, Integer projectId, Connection conn) throws SQLException {
		for (Iterator it = cases.iterator(); it.hasNext();) {
			Allcase ac = (Allcase) it.next();
			// Cases with no parentId already exist and are skipped here.
			if (ac.getParentId() == null)
				continue;
			String tier = ac.getTier() == null ? "" : ac.getTier();
			// Example: tier "001002000" gives parent tier "001002". A tier that does not end in
			// "000" is used as the parent tier unchanged.
			String parentTier = tier.endsWith("000") ? tier.substring(0, tier.length() - 3) : tier;
			ac.setTier(BaseDao.nextTestcenterTierCode("allcase", parentTier, conn, projectId));
			if (ac.getLevel() == null)
				ac.setLevel(1);
			insert(conn, ac, userName, projectId.intValue());
		}
	}

	/** 写入用例行(pkId、parentId、tier 已由调用方给出)。 */
	public static void saveCases(List cases, String userName, Integer projectId, Connection conn) throws SQLException {
		for (Iterator it = cases.iterator(); it.hasNext();) {
			Allcase ac = (Allcase) it.next();
			if (ac.getLevel() == null)
				ac.setLevel(1);
			insert(conn, ac, userName, projectId.intValue());
		}
	}

	/** 为导入的用例(CaseBean)写入用例行, 手工步骤随后由调用方写入。 */
	public static void buildFolders(List caseList, String userName, Integer projectId, Connection conn, String schema)
			throws SQLException {
		for (Iterator it = caseList.iterator(); it.hasNext();) {
			CaseBean cb = (CaseBean) it.next();
			Allcase ac = new Allcase();
			ac.setPkId(cb.getPkId());
			ac.setParentId(cb.getParentId());
			ac.setTier(cb.getTier());
			ac.setName(cb.getCaseName());
			ac.setTableName(cb.getTableName());
			ac.setGroupName(cb.getGroup_Name());
			ac.setPrecondition(cb.getPrecondition());
			// Imported rows are always case rows (level 1), whatever the bean holds.
			ac.setLevel(1);
			insert(conn, ac, userName, projectId.intValue());
		}
	}

	/** 重新导入已有用例: 按 table_name 更新名称、分组与前置条件。 */
	public static void rebuildFolders(List caseList, Integer projectId, Connection conn, String schema) throws SQLException {
		// Rows are matched on table_name. A case with no matching row changes nothing, and if
		// several rows match, all of them are updated. The schema here comes from the caller, not
		// from testcenter_<projectId>.
		PreparedStatement ps = conn.prepareStatement("update " + schema
				+ ".allcase set name = ?, group_name = ?, precondition = ? where project_id = ? and table_name = ?");
		try {
			for (Iterator it = caseList.iterator(); it.hasNext();) {
				CaseBean cb = (CaseBean) it.next();
				ps.setString(1, cb.getCaseName());
				ps.setString(2, cb.getGroup_Name());
				ps.setString(3, cb.getPrecondition());
				ps.setInt(4, projectId.intValue());
				ps.setString(5, cb.getTableName());
				ps.addBatch();
			}
			// All updates go in one batch; an empty caseList sends an empty batch.
			ps.executeBatch();
		} finally {
			ps.close();
		}
	}

	/**
	 * 建立目录链 paths(在 parent 之下), 把每层路径(basePath 起, 以 split 连接)对应的目录 pkId 放入 groupMap。
	 */
	public static void createFolders(List paths, Allcase parent, String basePath, int projectId, String split,
			Map groupMap) throws SQLException {
		// Always opens its own session and commits at the end, even when the chain added no rows.
		Session session = HibernateSessionFactory.getSession();
		try {
			Connection conn = session.connection();
			String path = basePath == null ? "" : basePath;
			Allcase cur = parent;
			for (Iterator it = paths.iterator(); it.hasNext();) {
				String name = (String) it.next();
				// With basePath "root", split "/" and paths ["A","B"], the keys are "root/A" and
				// "root/A/B". With an empty basePath they are "A" and "A/B".
				path = path.length() == 0 ? name : path + split + name;
				cur = ensureFolder(conn, projectId, cur, name, null);
				if (groupMap != null)
					groupMap.put(path, cur.getPkId());
			}
			conn.commit();
		} finally {
			session.close();
		}
	}

	/** parent 下名为 name 的目录: 已有则读出, 否则新建。 */
	private static Allcase ensureFolder(Connection conn, int projectId, Allcase parent, String name, String userName)
			throws SQLException {
		int parentId = parent == null || parent.getPkId() == null ? 0 : parent.getPkId().intValue();
		PreparedStatement ps = conn.prepareStatement("select pk_id, tier from testcenter_" + projectId
				+ ".allcase where project_id = ? and parent_id = ? and name = ? and table_name is null");
		ResultSet rs = null;
		try {
			ps.setInt(1, projectId);
			ps.setInt(2, parentId);
			ps.setString(3, name);
			rs = ps.executeQuery();
			Allcase folder = new Allcase();
			folder.setName(name);
			folder.setProjectId(projectId);
			folder.setParentId(parentId);
			folder.setLevel(0);
			if (rs.next()) {
				folder.setPkId(rs.getInt(1));
				folder.setTier(rs.getString(2));
				return folder;
			}
			// The new folder's tier is derived from the parent's tier. A reused parent has its
			// tier read from the database, and a null parent means the top level.
			folder.setTier(parent == null ? "" : parent.getTier());
			// The connection is not null here, so createFolder does not commit; the outer caller
			// decides.
			createFolder(conn, folder, userName, projectId, null, 0);
			return folder;
		} finally {
			if (rs != null)
				rs.close();
			ps.close();
		}
	}

	private static void insert(Connection conn, Allcase ac, String userName, int projectId) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(String.format(INSERT, projectId));
		try {
			// A null pkId or parentId is written as 0, and a null level as 1.
			ps.setInt(1, ac.getPkId() == null ? 0 : ac.getPkId().intValue());
			ps.setInt(2, projectId);
			ps.setString(3, ac.getName());
			ps.setString(4, ac.getTableName());
			ps.setString(5, ac.getGroupName());
			ps.setInt(6, ac.getParentId() == null ? 0 : ac.getParentId().intValue());
			ps.setString(7, ac.getDescription());
			ps.setString(8, ac.getPrecondition());
			ps.setString(9, userName);
			ps.setString(10, CommonUtils.currentDateTimeString());
			ps.setInt(11, ac.getLevel() == null ? 1 : ac.getLevel().intValue());
			ps.setString(12, ac.getTier());
			ps.setString(13, ac.getVersion());
			ps.setObject(14, ac.getSceneId());
			ps.execute();
		} finally {
			ps.close();
		}
	}
}
