/*
 * Reads and writes custom attribute definitions (attribute), their per-project, per-module
 * placement rows (attributeproject, which hold display order and column_seq) and their stored
 * values (attributevalue). Each table is addressed through the schema prefix that
 * describe(projectId) returns. Most methods open a Hibernate session and either run native SQL
 * through it or take its JDBC connection for a manual transaction, releasing it in finally. New
 * placement rows get a free column_seq from listUsedColumns plus nextColumnIndex. Deletions remove
 * values, then placement rows, then the attributes, so rows that point at an attribute id go
 * before the attribute itself.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.AttriButeProject;
import com.hibernate.mapping.AttriButeTable;
import com.hibernate.mapping.AttriButeValue;
import com.lormeria.cbod.flex.api.AttributeTableService;
import com.ralrivo.tc.dao.UserScopedDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * Sessions come from openSession and go back through closeSession or closeResources, both
 * inherited from UserScopedDao.
 */
public class AttributeDaoImpl extends UserScopedDao implements AttributeTableService{
	
	Logger log = Logger.getLogger(AttributeDaoImpl.class);

	/**
	 * 根据项目ID列出工作项目和需求属性集合
	 * @param projectId 项目ID
	 * @return 属性集合
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List listAttributes(int projectId) throws SQLException {
		// Stays empty if the query throws, because the catch below only prints the stack trace and
		// the method still returns this list.
		List list = new ArrayList();
		
		// 包含工作项目和需求模型
		Session session = null;
		Connection connection = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		String sql = "";
		
		try {
			// A left join keeps attributes that have no attributeproject row; for them the
			// AP_Order_Id column reads as null.
			sql = "select * from "
				+ describe(projectId)
				+ ".attribute as a"
				+ " left join "
				+ describe(projectId)
				+ ".attributeproject as ap"
				+ " on a.id = ap.Fk_Attribute_Id"
				+ " order by a.Module_type";

			session = openSession();
			connection = session.connection();

			st = connection.prepareStatement(sql);

			rs = st.executeQuery();
			AttriButeTable attriButeTable = null;
			
			while(rs.next()){
				attriButeTable = new AttriButeTable();
				
				attriButeTable.setId(rs.getInt("a.id"));
				attriButeTable.setModuleType(rs.getInt("a.module_type"));
				attriButeTable.setAbName(rs.getString("a.ab_name"));
				attriButeTable.setShowType(rs.getInt("a.show_type"));
				attriButeTable.setDefaultValue(rs.getString("a.DefaultValue"));
				attriButeTable.setAbDesc(rs.getString("a.Ab_desc"));
				
				//由于Order_Id不在属性表里面，因此以下为转时存储使用
				attriButeTable.setDefault1(rs.getString("ap.AP_Order_Id"));

				list.add(attriButeTable);
			}
			
			rs.close();
			st.close();
			// The connection is closed here only on success; on an exception only the session is
			// closed, in finally.
			connection.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeSession(session);
		}
		return list;
	}

	/**
	 * 根据项目ID列出工作项目和需求属性集合，多对多关系
	 * @param projectId 项目 ID
	 * @param moduleType 模块类型
	 * @return 工作项目和需求属性集合
	 * @throws SQLException
	 */
	@SuppressWarnings("unchecked")
	public List listAttributesPage(int projectId,int moduleType) throws SQLException {
		// The emptyList default is immutable, but it is always replaced by the query result or
		// lost to an exception.
		List list = Collections.emptyList();

		// 包含工作项目和需求模型
		Session session = null;
		String sql = "";

		try {
			// Positional parameters are projectId and AP_ModuleType inside the subquery, then
			// module_type outside it. moduleType is bound twice so the attribute and its placement
			// row must match the same module.
			sql = "select * from "
				+ describe(projectId)
				+ ".attribute p inner join (select fk_attribute_id,AP_Order_Id "
				+ "from "
				+ describe(projectId)
				+ ".attributeproject "
				+ "where projectId = ? "
				+ "and AP_ModuleType=?) p1 "
				+ "on p.id=p1.fk_attribute_id "
				+ "where module_type=? "
				+ "order by p1.AP_Order_Id";

			session = openSession();

			// addEntity maps each row onto AttriButeTable, so the selected columns must cover that
			// entity's mapped columns.
			list = session.createSQLQuery(sql)
					.addEntity(AttriButeTable.class).setInteger(0,projectId)
					.setInteger(1, moduleType).setInteger(2, moduleType).list();

			return list;
		} finally {
			closeSession(session);
		}

	}
	

	/**
	 * 根据项目ID列出工作项目和需求属性集合
	 * @param projectId 项目ID
	 * @param moduleType 模块类型
	 * @return 工作项目和需求属性集合
	 */
	@SuppressWarnings("unchecked")
	public List listAttributeRange(int projectId, int moduleType) throws SQLException {
		List list = Collections.emptyList();

		// 包含工作项目和需求模型
		Session session = null;
		String sql = "";

		try {
			// Only five columns are selected and no entity is added, so Hibernate returns each row
			// as an Object[] in this column order: column_seq, module_type, ab_name, show_type,
			// defaultValue.
			sql = "select "
				+ "column_seq,module_type,ab_name,show_type,defaultValue "
				+ "from "
				+ describe(projectId)
				+ ".attribute p "
				+ "inner join "
				+ "(select fk_attribute_id,AP_Order_Id,column_seq "
				+ "from "
				+ describe(projectId)
				+ ".attributeproject "
				+ "where projectId = ? "
				+ "and AP_ModuleType=?) "
				+ "p1 on p.id=p1.fk_attribute_id "
				+ "where module_type=? " + "order by p1.AP_Order_Id";

			session = openSession();

			list = session.createSQLQuery(sql).setInteger(0, projectId)
					.setInteger(1, moduleType).setInteger(2, moduleType)
					.list();

			return list;
		} finally {
			closeSession(session);
		}

	}
	

	/**
	 * 判断是否存在相关的属性表
	 * @param attriButeTable 属性表实体
	 * @param projectId 项目ID
	 * @return true为存在，false为不存在
	 * @throws SQLException
	 */
	public boolean hasAttribute(AttriButeTable attriButeTable,
			Integer projectId) throws SQLException {
		Session session = null;
		
		try {
			session = openSession();

			// Name and module type together identify a duplicate; if more than one row matches,
			// uniqueResult throws instead of returning.
			String sql = "select * from "
				+ describe(projectId)
				+ ".attribute p where p.Ab_Name = ? "
				+ "and p.Module_type = ?";

			AttriButeTable table = (AttriButeTable) session
					.createSQLQuery(sql).addEntity(AttriButeTable.class)
					.setString(0, attriButeTable.getAbName())
					.setInteger(1, attriButeTable.getModuleType()).uniqueResult();

			// A row that matches the bean's own id is the record being edited, so it does not
			// count as a conflict. For example, renaming id 7 to a name only id 7 holds returns
			// false, while the same name on id 9 returns true.
			if (table == null) {
				return false;
			} else if (attriButeTable.getId() > 0
					&& table.getId().intValue() == attriButeTable.getId().intValue()) {
				return false;
			} else {
				return true;
			}

		} finally {
			closeSession(session);
		}
	}

	/**
	 * 存储或更新属性表
	 * @param attriButeTable 属性表实体
	 * @param projectId 项目ID
	 * @return 属性表ID
	 * @throws SQLException
	 */
	public Integer saveAttribute(AttriButeTable attriButeTable,Integer projectId) throws SQLException {
		// 事物保证
		Session session = null;
		Connection connection = null;
		PreparedStatement stt = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		try {
			session = openSession();

			connection = session.connection();
			// Manual commit keeps the attribute insert and its attributeproject insert in one
			// transaction; the catch rolls both back.
			connection.setAutoCommit(false);
			
			String query = "select id,Module_type,Ab_Name,Show_type,DefaultValue,Ab_desc from "
						+ describe(projectId)
						+ ".attribute where id = ?";

			// 更新属性
			if (attriButeTable.getId() > 0) {
				// An id above 0 means an update. Show_type is not part of the SET list, so it
				// cannot change after the attribute is created.
				stt = connection.prepareStatement("update  "
						+ describe(projectId)
						+ ".attribute "
						+ "set Module_type = ? , Ab_Name = ? , DefaultValue = ? , Ab_desc = ? "
						+ "where id = ?");
				
				stt.setInt(1, attriButeTable.getModuleType());
				// Names are cut to 20 characters, so a 25-character name is stored as its first
				// 20; a null name passes through unchanged.
				stt.setString(2, (attriButeTable.getAbName() != null && attriButeTable.getAbName().length() > 20) ? attriButeTable.getAbName().substring(0, 20):attriButeTable.getAbName());
				stt.setString(3, attriButeTable.getDefaultValue());
				stt.setString(4, attriButeTable.getAbDesc());
				
				stt.setInt(5, attriButeTable.getId());

				stt.executeUpdate();
				stt.close();
			// 添加属性
			} else {
				stt = connection.prepareStatement("insert into "
						+ describe(projectId)
						+ ".attribute(Module_type" + ","
						+ "Ab_Name" + ","
						+ "Show_type" + ","
						+ "DefaultValue" + ","
						+ "Ab_desc" + ")"
						+ " values(?,?,?,?,?)", java.sql.Statement.RETURN_GENERATED_KEYS);
				
				stt.setInt(1, attriButeTable.getModuleType());
				stt.setString(2, (attriButeTable.getAbName() != null && attriButeTable.getAbName().length() > 20) ? attriButeTable.getAbName().substring(0, 20):attriButeTable.getAbName());
				stt.setInt(3, attriButeTable.getShowType());
				stt.setString(4, attriButeTable.getDefaultValue());

				stt.setString(5, attriButeTable.getAbDesc());

				stt.executeUpdate();
				
				// The generated key is copied back into the bean, so the caller's object carries
				// the new id and the placement row below can reference it.
				rs = stt.getGeneratedKeys();
				
				if (rs.next()) {
					attriButeTable.setId(rs.getInt(1));
				}

				rs.close();
				stt.close();

				// 增加属性和项目关联的记录
				pst = null;
				
				int column_seq = 1;
				// These are the column_seq slots already used for this project and module type; if
				// there are none the list is null and nextColumnIndex returns the starting value 1
				// unchanged.
				List allFielIds = listUsedColumns(projectId, attriButeTable.getModuleType(), session);
				column_seq = nextColumnIndex(column_seq, allFielIds);

				pst = connection.prepareStatement("insert into "
								+ describe(projectId)
								+ ".attributeproject(Fk_Attribute_Id,projectId,AP_ModuleType,AP_Order_Id,column_seq) "
								+ "values (?,?,?,?,?)");
				pst.setInt(1, attriButeTable.getId());
				pst.setInt(2, projectId);
				pst.setInt(3, attriButeTable.getModuleType());
				// A new attribute starts with order 0; removeAttributes sets real display
				// positions later.
				pst.setInt(4, 0);
				pst.setInt(5, column_seq);

				pst.executeUpdate();

				pst.close();
			}

			connection.commit();
			connection.close();
			
			return attriButeTable.getId();
		} catch (SQLException ex) {
			// The rollback is for the JDBC transaction started above; the exception is then
			// rethrown to the caller.
			connection.rollback();
			throw ex;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 清空当前项目的属性，再从目标项目复制属性
	 * @param root json对象，含currentProjectId和tageterProjectId
	 * @param projectId 项目ID
	 * @return 空的json对象
	 */
	@SuppressWarnings("resource")
	public JSONObject loadAttributeJson(JSONObject root, Integer projectId) throws SQLException {
		// Always returned empty; the method works only through side effects on the database.
		JSONObject json = new JSONObject();

		Session session = null;
		Connection connection = null;
		String sql = "";
		PreparedStatement pst = null;
		ResultSet rs = null;

		try {
			session = openSession();
			connection = session.connection();
			connection.setAutoCommit(false);
			
			// 删除属性值、属性显示次序和属性本身
			deleteAllAttributes(connection, projectId);

			int currentProjectId = root.getInt("currentProjectId");
			int tageterProjectId = root.getInt("tageterProjectId");

			String fields = "Module_type,Ab_Name,Show_type,DefaultValue,Ab_desc";

			// The source schema name is built from the literal "testcenter_" and the target id
			// rather than through describe.
			sql = "insert into "
					+ describe(projectId)
					+ ".attribute ("
					+ fields
					+ ") select "
					+ fields 
					+ " from " + "testcenter_" + tageterProjectId + ".attribute";

			pst = null;
			pst = connection.prepareStatement(sql);
			pst.executeUpdate();

			pst.close();

			// 修改AttributeProject对应的条目

			List l = new ArrayList();

			// Reads back every attribute now in the schema, which after the delete above means
			// only the rows just copied.
			sql = "select id,Module_type from " + describe(projectId)
					+ ".attribute";
			pst = null;
			pst = connection.prepareStatement(sql);

			rs = pst.executeQuery();

			JSONObject bean = null;
			while(rs.next()){
				bean = new JSONObject();
				bean.put("attributeId", rs.getInt(1));
				bean.put("moduleType", rs.getInt(2));

				l.add(bean);
			}

			rs.close();
			pst.close();

			sql = "insert into "
					+ describe(projectId)
					+ ".attributeproject (Fk_Attribute_Id,projectId,AP_ModuleType,AP_Order_Id,column_seq) "
					+ "values(?,?,?,?,?)";
			
			pst = connection.prepareStatement(sql);

			int size = l.size();
			JSONObject attriButeProject = null;

			for (int i = 0; i < size; i++) {
				attriButeProject = (JSONObject) l.get(i);
				pst.setInt(1, attriButeProject.getInt("attributeId"));
				pst.setInt(2, currentProjectId);
				pst.setInt(3, attriButeProject.getInt("moduleType"));
				pst.setInt(4, 0);
				// column_seq numbers run 1, 2, 3 … over all copied rows regardless of module type;
				// three copied attributes get 1, 2 and 3.
				pst.setInt(5, i + 1);

				pst.addBatch();
			}

			pst.executeBatch();

			pst.close();

			connection.commit();

		} catch (Exception ex) {
			// Any exception is rolled back and only printed, so the caller receives the empty JSON
			// and cannot tell that the copy failed.
			connection.rollback();
			ex.printStackTrace();
		} finally {
			closeSession(session);
		}

		return json;
	}

	/**
	 * 删除所有属性
	 * @param connection 数据库连接
	 * @param pid 项目ID
	 * @throws SQLException
	 */
	public void deleteAllAttributes(Connection connection, Integer pid)
			throws SQLException {
		// 删除对应工作项目和需求属性的值
		String sql = "delete from " + describe(pid) + ".attributevalue";
		
		
		// Runs on the caller's connection and neither commits nor closes it; the caller owns the
		// transaction.
		PreparedStatement pst = connection.prepareStatement(sql);
		pst.executeUpdate();
		
		pst.close();

		// 删除属性显示次序
		sql = "delete from " + describe(pid) + ".attributeproject";
		pst = null;
		pst = connection.prepareStatement(sql);

		pst.executeUpdate();
		pst.close();

		// 删除所有的属性
		pst = null;
		// Attributes are deleted last, after the values and placement rows that reference their
		// ids.
		sql = "delete from " + describe(pid) + ".attribute";
		pst = connection.prepareStatement(sql);

		pst.executeUpdate();
		pst.close();
	}

	/**
	 * 根据属性的ID数组删除相关属性 
	 * @param attrIds 属性的ID数组
	 * @param projectId 项目ID
	 * @return 1
	 * @throws SQLException
	 */
	@SuppressWarnings("resource")
	public Integer countAttributes(Integer[] attrIds,Integer projectId) throws SQLException {
		Session session = null;
		Connection connection = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		
		String sql = "";
		// The method's name says count, but it clears and deletes the given attributes and always
		// returns 1.
		String sql1= "delete from "+describe(projectId)+".attributevalue where fk_attribute_id = ?";
        int amount = 0;
        int cnt = 0;

		try {
			session = openSession();
			connection = session.connection();
			connection.setAutoCommit(false);
			
			// Each attribute's placement rows tell which module table and which valueN column hold
			// its data.
			sql = "select ap_moduleType,column_seq from " + describe(projectId)
					+ ".AttriButeProject where fk_attribute_id=?";
			
			for (Integer integer : attrIds) {
				pst = connection.prepareStatement(sql);
				pst.setInt(1, integer);

				rs = pst.executeQuery();
				
				amount = 0;

				while (rs.next()) {
					String target = "";
					int i = rs.getInt("column_seq");

					int type = rs.getInt("ap_moduleType");

					// Module type 1 maps to the plan value table and type 2 to the requirement
					// value table.
					switch (type) {
					case 1:
						target = describe(projectId)+".plan_Attribute_value";
						break;
					case 2:
						target = describe(projectId)+".requirement_Attribute_value";
						break;
					}

					// 清空该属性所在列的值
					PreparedStatement pstm = connection.prepareStatement("update " + target + " set value" + i + "=null");

					pstm.executeUpdate();
					
				}
			}

			pst = null;
			// Deleting values, placement rows and attributes each run as JDBC batches sent every
			// 100 additions, with a final executeBatch for the remainder; all of it commits
			// together below.
			pst = connection.prepareStatement(sql1);

			for (Integer value : attrIds) {
				pst.setInt(1, value);
				pst.addBatch();
				cnt++;

				if (cnt % 100 == 0) {
					// 每处理100个SQL语句，执行一次。
					pst.executeBatch();
				}
			}

			// 剩下的不足100的部分。
			pst.executeBatch();
			cnt = 0;

			pst = null;
			String sql2 = "delete from "
				+ describe(projectId)
				+ ".AttriButeProject where fk_attribute_id = ?";

			pst = connection.prepareStatement(sql2);

			for (Integer integer : attrIds) {
				pst.setInt(1, integer);
				pst.addBatch();
				cnt++;

				if (cnt % 100 == 0) {
					// 每处理100个SQL语句，执行一次。
					pst.executeBatch();
				}
			}

			// 剩下的不足100的部分。
			pst.executeBatch();

			pst = null;
			String sql3 = "delete from "
				+ describe(projectId)
				+ ".attribute where id = ?";

			pst = connection.prepareStatement(sql3);

			for (Integer integer : attrIds) {
				pst.setInt(1, integer);
				pst.addBatch();
				cnt++;

				if (cnt % 100 == 0) {
					// 每处理100个SQL语句，执行一次。
					pst.executeBatch();
				}
			}

			// 剩下的不足100的部分。
			pst.executeBatch();

			// A commit here makes the column clearing and all three deletes visible together; the
			// catch below undoes them on SQLException.
			connection.commit();
		} catch (SQLException ex) {
			connection.rollback();
			throw ex;
		} finally {
			closeSession(session);
		}

		return 1;
	}

	/**
	 * 同步属性，为缺少关联的项目添加属性关联
	 * @param projectArry 项目ID数组
	 * @param attrIds 属性ID数组
	 * @return 1
	 */
	public Integer compareAttributes(Integer[] projectArry, Integer[] attrIds) {
		Session session = null;
		String verifySQL = "";

		try {
			session = openSession();
			Transaction transaction = session.beginTransaction();

			AttriButeProject attributeProject = null;

			for (Integer atrrId : attrIds) {
				for (Integer proId : projectArry) {
					
					// Each project is looked up in its own schema, so the same attribute id is
					// checked separately in every project of the array.
					verifySQL = "select * from "
						+ describe(proId)
						+ ".attributeproject where Fk_Attribute_Id = ? "
						+ "and projectId = ?";

					attributeProject = (AttriButeProject) session
							.createSQLQuery(verifySQL)
							.addEntity(AttriButeProject.class)
							.setInteger(0, atrrId).setInteger(1, proId)
							.uniqueResult();

					// A missing link is saved with only the project and attribute id set; every
					// other field keeps whatever the AttriButeProject constructor gives it.
					if (attributeProject == null) {
						attributeProject = new AttriButeProject();
						
						attributeProject.setProjectId(proId);
						attributeProject.setAttributeId(atrrId);

						session.save(attributeProject);
						
					}
				}
			}

			// All new links commit together in the session's transaction.
			transaction.commit();
		} finally {
			closeSession(session);
		}

		return 1;
	}

	/**
	 * 合并属性，插入尚不存在的属性与项目关联
	 * @param attributes 属性与项目关联的集合
	 * @return 1
	 * @throws SQLException
	 */
	public Integer sumAttributes(List attributes) throws SQLException {
		Session session = null;
		Connection connection = null;
		String sql = "";
		PreparedStatement preparedStatement = null;
		List maxColumnIndex = null;
		int projectId = 0;
		Integer moduleType = null;
		int columnIndex = 1;
		
		try {
			session = openSession();
			Transaction transaction = session.beginTransaction();

			AttriButeProject ap = null;
			for (Object object : attributes) {
				ap = (AttriButeProject) object;
				
				sql = "select * from "
					+ describe(ap.getProjectId())
					+ ".attributeproject where Fk_Attribute_Id = ? and projectId = ?";

				AttriButeProject singleAp = (AttriButeProject) session
						.createSQLQuery(sql)
						.addEntity(AttriButeProject.class)
						.setInteger(0, ap.getAttributeId())
						.setInteger(1, ap.getProjectId()).uniqueResult();

				// Rows that already exist are skipped without consuming a column index.
				if (singleAp == null) {
					// Used columns are reloaded only when the project id or module type changes, so
					// entries for the same project and module type should arrive together. Otherwise
					// slots already taken may be reused.
					if (projectId == 0 || projectId != ap.getProjectId()
							|| moduleType == null || moduleType.intValue() != ap.getModuleType()) {
						projectId = ap.getProjectId();
						moduleType = ap.getModuleType();
						maxColumnIndex = listUsedColumns(projectId,
								ap.getModuleType(), session);
						columnIndex = 1;
					}

					columnIndex = nextColumnIndex(columnIndex, maxColumnIndex);
					ap.setColumIndex(columnIndex);

					// Each insert runs on the session's JDBC connection and commits on its own,
					// separate from the Hibernate transaction committed after the loop.
					connection = session.connection();
					connection.setAutoCommit(false);

					sql = "insert into "
							+ describe(projectId)
							+ ".attributeproject(Fk_Attribute_Id,projectId,AP_ModuleType,AP_Order_Id,column_seq) "
							+ "values (?,?,?,?,?)";

					preparedStatement = connection.prepareStatement(sql);
					preparedStatement.setInt(1, ap.getAttributeId());
					preparedStatement.setInt(2, ap.getProjectId());
					preparedStatement.setInt(3, ap.getModuleType());
					preparedStatement.setInt(4, ap.getOrderId());
					preparedStatement.setInt(5, ap.getColumIndex());

					preparedStatement.executeUpdate();

					connection.commit();

					preparedStatement.close();
					connection.close();
					
					// Starting the next search one past the slot just taken keeps consecutive new
					// rows in the same group apart. With used slots [1, 2], the first new row gets
					// 3 and the next search starts at 4.
					columnIndex++;
				}
			}
			
			session.flush();
			transaction.commit();
		} finally {
			closeSession(session);
		}

		return 1;
	}

	/**
	 * 获取下一列索引
	 * @param index 起始列索引
	 * @param maxColumnIndex 已占用的列索引
	 * @return 列索引
	 */
	private Integer nextColumnIndex(Integer index, List maxColumnIndex) {
		// A single pass finds the first free number only because the list is in ascending order,
		// which listUsedColumns ensures with its ORDER BY. For example, start 1 with used [1, 2,
		// 4] becomes 2, then 3, and 4 no longer matches, so 3 is returned.
		if (maxColumnIndex != null) {
			// 查询是否已存在
			for (int i = 0; i < maxColumnIndex.size(); i++) {
				if (index.intValue() == ((Integer) maxColumnIndex.get(i)).intValue()) {
					index = index + 1;
				}
			}

			return index;
		} else {
			return index;
		}
	}

	/**
	 * 根据项目id，属性的模块类型列出已占用的列序号
	 * @param projectId 项目ID
	 * @param ap_modulentype 模块类型
	 * @param session 会话
	 * @return 列序号列表，无记录时为null
	 * @throws SQLException
	 */
	private List listUsedColumns(int projectId, int ap_modulentype,Session session) throws SQLException {
		List list = null;
		
		Connection connection = null;
		PreparedStatement preparedStatement = null;
		ResultSet rs = null;
		String sql = "";
		Session usedSession = null;
		
		try {
			usedSession = openSession();
			connection = usedSession.connection();

			// Ordering by column_seq is required by nextColumnIndex's single pass.
			sql = "select column_seq from "+describe(projectId)+".attributeProject where projectId=? and ap_ModuleType=? order by column_seq";

			preparedStatement = connection.prepareStatement(sql);
			preparedStatement.setInt(1, projectId);
			preparedStatement.setInt(2, ap_modulentype);

			rs = preparedStatement.executeQuery();

			// The list is created only when a first row exists, so callers get null rather than an
			// empty list when nothing is used.
			if (rs.next()) {
				list = new ArrayList();
				list.add(rs.getInt(1));
			}

			while (rs.next()) {
				list.add(rs.getInt(1));
			}

			return list;
		} catch (SQLException e) {
			e.printStackTrace();

			throw e;
		} finally {
			// Closes the result set, statement, connection and session together, whether the query
			// succeeded or threw.
			closeResources(rs, preparedStatement, connection, usedSession);
		}
	}

	/**
	 * 根据项目Id获取属性次序的集合获取列表
	 * @param projectId 项目ID
	 * @return 项目关系的List集合
	 * @throws SQLException
	 */
	public List listAttributesByType(Integer projectId) throws SQLException {

		List list = null;

		Session session = null;

		try {
			session = openSession();

			// Ordering by project, module type and order id keeps rows of the same project and
			// module together, which is the grouping sumAttributes expects.
			String sql = "select * from "
				+ describe(projectId)
				+ ".attributeproject order by projectId,AP_ModuleType,AP_Order_Id";

			list = session.createSQLQuery(sql)
					.addEntity(AttriButeProject.class).list();

		} finally {
			closeSession(session);
		}

		return list;
	}

	/**
	 * 删除列表中的属性及其属性值和项目关联
	 * @param attributes 属性集合
	 * @param projectId 项目ID
	 * @return true
	 * @throws SQLException 
	 */
	public boolean isAttributeListValid(List attributes, Integer projectId) throws SQLException {

		Session session = null;
		Connection connection = null;
		PreparedStatement pst = null;
		String sql = "";
		
		try {
			session = openSession();
			connection = session.connection();
			connection.setAutoCommit(false);
			
			AttriButeProject ap = null;
			int cnt=0;
			
			// 删除属性值
			sql = "delete from "
				+ describe(projectId)
				+ ".attributevalue where fk_attribute_id = ?";

			pst = connection.prepareStatement(sql);

			// Only getAttributeId is read from each AttriButeProject; its project and module
			// fields do not narrow any of the three deletes.
			for (Object att : attributes) {
				ap = (AttriButeProject) att;
				pst.setInt(1, ap.getAttributeId());
				pst.addBatch();
				cnt++;

				if (cnt % 100 == 0) {
					// 每处理100个SQL语句，执行一次。
					pst.executeBatch();
				}
			}

			// 剩下的不足100的部分。
			pst.executeBatch();
			pst.close();
			cnt = 0;

			// 删除属性与项目的关联
			pst = null;

			sql = "delete from "
				+ describe(projectId)
				+ ".attributeproject where fk_attribute_id = ?";

			pst = connection.prepareStatement(sql);

			for (Object att : attributes) {
				ap = (AttriButeProject) att;

				pst.setInt(1, ap.getAttributeId());
				pst.addBatch();
				cnt++;

				if (cnt % 100 == 0) {
					// 每处理100个SQL语句，执行一次。
					pst.executeBatch();
				}
			}

			// 剩下的不足100的部分。
			pst.executeBatch();
			pst.close();
			cnt = 0;

			// 删除指定的Ids属性本身
			sql = "delete from " + describe(projectId)+ ".attribute where id = ?";

			pst = connection.prepareStatement(sql);

			for (Object att : attributes) {
				ap = (AttriButeProject) att;

				pst.setInt(1, ap.getAttributeId());
				pst.addBatch();
				cnt++;

				if (cnt % 100 == 0) {
					// 每处理100个SQL语句，执行一次。
					pst.executeBatch();
				}
			}

			// 剩下的不足100的部分。
			pst.executeBatch();
			pst.close();

			connection.commit();
		} catch (SQLException ex) {
			connection.rollback();
			throw ex;
		} finally {
			closeResources(null, pst, connection, session);
		}
		
		// The result is always true; failures show up only as a rethrown SQLException.
		return true;
	}

	/**
	 * 更新属性的显示次序
	 * @param attributes 项目关系的List集合
	 * @param projectId 项目ID
	 * @return true
	 * @throws SQLException
	 */
	public boolean removeAttributes(List attributes,Integer projectId) throws SQLException {
		// Despite its name, this method only rewrites ap_order_id and deletes nothing.
		Session session = null;
		Connection connection = null;
		PreparedStatement pst = null;
		String sql = "";
		
		
		try {
			session = openSession();
			connection = session.connection();
			connection.setAutoCommit(false);
			
			// All four keys must match, so an entry whose project, module type or attribute
			// differs from the stored row updates nothing without any error.
			sql = "update " + describe(projectId)
					+ ".attributeproject "
					+ "set ap_order_id = ? "
					+ "where ap_moduleType=? and fk_attribute_id=? and projectId=?";

			pst = connection.prepareStatement(sql);
			
			AttriButeProject ap = null;
			int cnt=0;

			for (Object att : attributes) {
				ap = (AttriButeProject) att;
				
				pst.setInt(1, ap.getOrderId());
				pst.setInt(2, ap.getModuleType());
				pst.setInt(3, ap.getAttributeId());
				pst.setInt(4, ap.getProjectId());
				pst.addBatch();
				cnt++;
				
				if (cnt % 100 == 0) {
					// 每处理100个SQL语句，执行一次。
					pst.executeBatch();
				}
			}

			// 剩下的不足100的部分。
			pst.executeBatch();
			
			// All order changes commit together; a SQLException rolls them all back and is
			// rethrown.
			connection.commit();
		} catch (SQLException ex) {
			connection.rollback();
			throw ex;
		} finally {
			closeResources(null, pst, connection, session);
		}
		
		return true;
	}

	/**
	 * 列出模块（计划和需求）记录的属性值。
	 * @param titleIds 模块记录的ID值
	 * @param moduleType 模块类型
	 * @param projectId 项目的ID
	 */
	@SuppressWarnings("unchecked")
	public List listAttributeMatches(int titleIds, int moduleType, int projectId) {
		// The parameter titleIds is a single module record id, bound to Fk_module_Id.
		List attributeValues = null;

		Session session = null;
		String sql = "";

		try {
			session = openSession();

			sql = "select * from "
				+ describe(projectId)
				+ ".attributevalue where projectId = ? "
				+ "and AV_ModuleType=? "
				+ "and Fk_module_Id=?";

			// Parameters bind in the order project, module type, record id; each row is mapped
			// onto AttriButeValue.
			attributeValues = session.createSQLQuery(sql)
					.addEntity(AttriButeValue.class).setInteger(0, projectId)
					.setInteger(1, moduleType).setInteger(2, titleIds).list();

			return attributeValues;
		} finally {
			closeSession(session);
		}
	}
	
}
