/*
 * Reads and writes a project's components and the data linked to them: constraint rules,
 * dictionary relations, manual components, attribute values, data dictionaries and data pools.
 * Every table name is qualified with the schema that describe(projectId) returns. Most methods
 * open a Hibernate session, use its JDBC connection for prepared SQL, and close both in finally
 * through closeResources or closeSession. Writes either use a Hibernate transaction on the
 * intercepted session from openSession(projectId), or turn off auto-commit on the raw connection
 * and commit or roll back themselves. Helpers such as replaceConstraintRules and deleteCascade
 * work on the caller's connection and leave the commit to the caller. Rule rows travel as String
 * arrays: listConstraints produces them and fillDictInfo fills slots 5 to 9 in place.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.AttriButeValue;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.Contact;
import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ixvavex.manualtest.dao.module.ComponentData;
import com.ixvavex.manualtest.dao.module.DataPortColumn;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.ComponentService;
import com.lormeria.testcase.TestCaseNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

import ixvavex.tcder.bean.DataBean;
import ixvavex.tcder.bean.TCDDataDict;
import ixvavex.tcder.bean.TCDDataItem;
import ixvavex.tcder.bean.TCDRestrictionBean;
import ixvavex.tcder.bean.vo.DataPoolBeanVo;

/**
 * describe, closeSession, closeResources, listConstraints and updateRule are not declared in this
 * class, so Java resolves them in ComponentRuleDao or one of its ancestors.
 */
public class ComponentDao extends ComponentRuleDao implements ComponentService {
	/**
	 * Taken from the DaoFactoryImpl singleton when the instance is built. Inserts call findRow or
	 * allocateIds on it to get primary keys before any row is written.
	 */
	protected TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
	Logger log = Logger.getLogger(ComponentDao.class);

	// 组件表在项目库中: 写组件的会话把映射的 component 表写成 testcenter_<id>.component
	private Session openSession(final Integer projectId) {
		// Each call opens a new session on the same factory as the default session, and the caller
		// must close it. Only this session rewrites SQL, so Hibernate-generated statements that
		// name the unqualified mapped table land in the project schema.
		return openSession().getSessionFactory().openSession(new org.hibernate.EmptyInterceptor() {
			public String onPrepareStatement(String sql) {
				// replaceFirst changes only the first " component " with a space on each side. For
				// example "insert into component (a) values (?)" becomes "insert into X.component
				// (a) values (?)", where X is describe(projectId). Hand-written queries that
				// already say "X.component where" contain no such match and pass through
				// unchanged.
				return sql.replaceFirst(" component ", " " + describe(projectId) + ".component ");
			}
		});
	}

	/**
	 * 按模块ID及项目ID加载组件数据
	 * 
	 * @param componentId
	 * @param projectId
	 * @return componentBean
	 */
	@Override
	@SuppressWarnings("unchecked")
	public ComponentBean findComponent(Integer componentId, Integer projectId) {
		Session session = null;
		ComponentBean cb = null;
		try {
			session = openSession();
			// The default session is enough here because the schema is written into the SQL.
			// addEntity maps the row onto ComponentBean. uniqueResult gives null when no row
			// matches and throws when several rows match.
			cb = (ComponentBean) session
					.createSQLQuery(
							"select * from " + this.describe(projectId)
									+ ".Component p where p.pk_Id = ? and p.project_Id = ?")
					.addEntity(ComponentBean.class).setInteger(0, componentId)
					.setInteger(1, projectId).uniqueResult();
		} finally {
			closeSession(session);
		}
		return cb;
	}

	/**
	 * 加载一个组件的检验规则及其规则校验的域名字及对应的约束字典属性名字及ID等等，主要方法是通过字典对应的项目表名及ID去查询
	 * 
	 * @param componentId
	 * @param projectId
	 * @return List
	 */
	public List loadRuleDetails(int componentId, int projectId,String lang) throws SQLException{
		List rulesList = null;
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		Session session = null;
		try {
			session = openSession();
			con = session.connection();
			// 通过组件ID及项目ID获取该组件的所有约束规则
			rulesList = listConstraints(componentId, projectId, con);
			// fillDictInfo changes the arrays in place on the same connection, so it has to run
			// before the finally block closes con. The list returned is the same object that
			// listConstraints produced.
			this.fillDictInfo(rulesList, con, projectId,lang);
			return rulesList;
		} finally {
			closeResources(rs, stmt, con, session);
		}
	}

	/**
	 * Each element must be a String[] with at least 10 slots, and element[4] must hold the numeric
	 * id of the rule's relation. A non-numeric value makes parseInt throw NumberFormatException.
	 * The connection belongs to the caller and stays open.
	 */
	public void fillDictInfo(List rulesList, Connection con, Integer projectId,String lang) throws SQLException {
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			// (name, id, type, pkid)
			String sql = "select dict_itemsName,dict_itemsId,checkMode,pk_id,itemsValue from "
					+ this.describe(projectId) + ".com_dict_relation";
			sql = sql.concat(" where fk_data_id =? and project_id=?");
			log.debug(sql);
			// A single prepared statement serves every rule. Both parameters are set again on each
			// pass, so no value from an earlier rule is carried over.
			pstmt = con.prepareStatement(sql);
			// 外键约束条件ID
			String fkString = null;
			String[] element = null;
			for (Iterator iterator = rulesList.iterator(); iterator.hasNext();) {
				element = (String[]) iterator.next();
				fkString = element[4];
				pstmt.setInt(1, Integer.parseInt(fkString));
				pstmt.setInt(2,projectId);
				rs = pstmt.executeQuery();
				String itemsValue = null;
				// Only the first relation row for a rule is read. If no row matches, slots 5 to 9
				// keep whatever the array already held.
				if (rs.next()) {
					element[5] = CommonUtils.trimOrDefault(rs
							.getString("dict_itemsName"), "");
					element[6] = CommonUtils.trimOrDefault(rs
							.getString("dict_itemsId"), "");
					element[7] = CommonUtils.trimOrDefault(rs
							.getString("checkMode"), "");
					element[8] = CommonUtils
							.trimOrDefault(rs.getString("pk_id"), "");
					// 计算key=value字符串
					if ("quote".equals(rs.getString("checkMode"))) {
						// quote表示是引用字典数据,根据字典Id查询并返回
						int quoteKey = rs.getInt("dict_itemsId");
						// The comparison above uses the raw checkMode, not the trimmed copy kept
						// in element[7], so a value padded with spaces goes to the custom branch.
						// For a quoted dictionary, tc_data_value rows (0,'3') and (2,'9') yield
						// "0=3,2=9", and formatConstraintPairs then labels each key.
						itemsValue = buildDataValueString(con, quoteKey,projectId);
						// 格式化规则定义内容
						element[9] = CommonUtils.trimOrDefault(
								formatConstraintPairs(itemsValue,lang), "");
					} else {
						// 自定义内容,但仍从com_dict_relation表中取出
						itemsValue = rs.getString("itemsValue");
						// 格式化规则定义内容
						element[9] = CommonUtils.trimOrDefault(
								formatConstraintPairs(itemsValue,lang), "");
					}		
				}
			}
		}finally {
			// Closes only the last result set and the statement. The caller's connection is passed
			// as null so that it stays open for the caller.
			closeResources(rs, pstmt, null, null);
		} 
	}

	/**
	 * 对约束条件定义的内容进行解析
	 * 
	 * @param itemsValue
	 * @return String
	 */
	public String formatConstraintPairs(String itemsValue,String lang) {
		// Takes a string of "key=value" pairs separated by commas and relabels each key with a
		// translated word chosen by lang. Key "0" becomes the border label, "1" becomes the
		// invalidate label, and any other key becomes the inner label. For example "0=5,1=x,7=2"
		// turns into "<border>=5,<invalidate>=x,<inner>=2".
		String formatString = "";
		String[] element = null;
		// A null or empty input returns "" before any splitting happens.
		if ((itemsValue == null) || ("".equals(itemsValue))) {
			return formatString;
		}
		String[] keyPairs = itemsValue.split(",");
		for (int i = 0; i < keyPairs.length; i++) {
			// A pair with no "=" gives a one-slot array, so element[1] throws
			// ArrayIndexOutOfBoundsException. In "a=b=c" everything after the second "=" is lost.
			// split(",") drops trailing empty pieces, so "0=1," is handled like "0=1".
			element = keyPairs[i].split("=");
			// 格式化为组件定义中规则对话框中的格式
			if (element[0].equals("0")) {
				//boundary
				element[0] = LanguageBundle.translate("componentDao.border", lang);
			} else if (element[0].equals("1")) {
				//invalidate
				element[0] = LanguageBundle.translate("componentDao.invalidate", lang);
			} else {
			    //inner
				element[0] = LanguageBundle.translate("componentDao.inner", lang);
			}
			
			// The first pair gets no leading comma, which keeps the output in the same shape as
			// the input.
			if (i == 0) {
				formatString += element[0] + "=" + element[1];
			} else {
				formatString += "," + element[0] + "=" + element[1];
			}
		}
		return formatString;
	}

	/**
	 * 按数据字典定义ID,返回定义内容字符串，方便在Java中格式化为相应的输出格式
	 * 
	 * @param conn
	 * @param quoteId
	 * @return String
	 * @throws SQLException
	 */
	public String buildDataValueString(Connection conn, int quoteId,
			Integer projectId) throws SQLException {
		
		// Joins every tc_data_value row of dictionary item quoteId into "type=value" pairs
		// separated by commas. With no ORDER BY, the pairs come in whatever order the database
		// returns them. No rows give "".
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String valueString = "";
		String sql = "select value_type, items_value from "
				+ this.describe(projectId) + ".tc_data_value where fk_items_id = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, quoteId);
			rs = pstmt.executeQuery();
			int count = 0;
			// count only tells the first row apart from the rest. For rows (1,'a') and (0,'b') the
			// loop builds "1=a" and then ",0=b".
			while (rs.next()) {
				if (count == 0) {
					// key=value
					valueString += rs.getString("value_type") + "="
							+ rs.getString("items_value");
					count++;
				} else {
					valueString += "," + rs.getString("value_type") + "="
							+ rs.getString("items_value");
				}
			}
		} catch (Exception ex) {
			// Any failure, including a non-SQL exception, is printed and replaced by a new
			// SQLException that has no message and no cause.
			ex.printStackTrace();
			throw (new SQLException());
		} finally {
			rs.close();
			pstmt.close();
		}

		return valueString;
	}

	/**
	 * 按组件ID获取该组件所定义的约束规则, 按组件ID,项目ID，以及状态，能获取单个组件定义的所有规则
	 * 
	 * @param projectId
	 * @param componentId
	 * @return List
	 * @throws SQLException
	 */
	public List listConstraintRules(int projectId, int componentId)
			throws SQLException {
		// Returns one String[10] per named rule of the component, using its own session.
		// project_id and target_field are selected but not copied into the arrays.
		Session session = null;
		String sql0;
		Connection conn = null;

		List readResultList = new ArrayList();
		StringBuffer buffer = new StringBuffer();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			// 按组件ID获取该组件的全部约束名字列表，且检验属性名字不能为空
			buffer
					.append(
							"select pk_id, project_id, fk_com_id, target_field, condition_field, con_value,")
					.append("check_field, res_value,check_name,con_value_index, res_value_index, hasCondition ")
					.append(" from ").append(this.describe(projectId)).append(
							".tc_constraints_rule");
			// componentId and projectId are ints joined into the SQL text, so this statement has
			// no bind parameters.
			buffer.append(" where fk_com_id =" + componentId
					+ " and project_id = " + projectId);

			sql0 = buffer.toString();
			log.debug("sql:" + sql0);
			pstmt = conn.prepareStatement(sql0);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String checkName = rs.getString("check_name");
				// Rows with a blank or null check_name are skipped, so only named check rules
				// reach the result.
				if (CommonUtils.isBlankOrNull(checkName)) {
					continue;
				}
				// Slot layout: 0 rule key, 1 component id, 2 check name, 3 condition field, 4
				// condition value, 5 check field, 6 result value, 7 and 8 the value indexes, 9
				// hasCondition. getInt turns SQL NULL into 0, so a null index comes back as "0".
				String[] rule = new String[10];
				rule[0] = String.valueOf(rs.getInt("pk_id")); // 规则内码
				rule[1] = String.valueOf(rs.getInt("fk_com_id")); // 组件ID
				rule[2] = rs.getString("check_name");
				rule[3] = rs.getString("condition_field");
				rule[4] = rs.getString("con_value");
				rule[5] = rs.getString("check_field");
				rule[6] = rs.getString("res_value");
				rule[7] = String.valueOf(rs.getInt("con_value_index"));
				rule[8] = String.valueOf(rs.getInt("res_value_index"));
				rule[9] = String.valueOf(rs.getInt("hasCondition"));
				readResultList.add(rule);
			}
			return readResultList;
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
	}
	
	//加载一个测试组件下的所有手工组件
	public List listManualComponents(int componentId,int projectId) throws SQLException{
		// Rows come back in seq order. Each row becomes a three-slot array read from columns 4 to
		// 6 by position, which are the three strings that saveManualComponents writes after its
		// id, project and component columns.
		Session session = null;
		Connection conn = null;
		List result = new ArrayList();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
		    session = openSession();
		    conn = session.connection();  
			String sql = "select * from " + this.describe(projectId) + ".manualcomponent";
			sql+= " where comId = ? and project_Id = ? order by seq";
			log.debug("sql:" + sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, componentId);
			pstmt.setInt(2, projectId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				String[] element = new String[3];
				element[0] = rs.getString(4);
				element[1] = rs.getString(5);
				element[2] = rs.getString(6);
				result.add(element);
			}
		}catch (SQLException e){
			log.error(e.getMessage());
			throw e;
		}finally {
			closeResources(rs, pstmt, conn, session);
		}
		return result;
	}

	/**
	 * 根据传入的模糊组件名字获取所有的相关组件
	 * 
	 * @param comName
	 * @param projectId
	 * @return List
	 */
	@SuppressWarnings("unchecked")
	public List searchComponents(String comName, Integer projectId) {
		// The result list holds the matching ComponentBeans, each with its extended bean attached
		// by loadExtendBeans.
		Session session = null;
		List list = Collections.emptyList();
		String hqlString = "";
		try {
			session = openSession();
			Query query = null;
			// A non-empty name searches level-1 components whose modulename contains it. A null
			// name also takes this branch, and "%" + null + "%" then searches for the text "null".
			if (!"".equals(comName)) {
				query = session
						.createSQLQuery(
								"select * from " + this.describe(projectId)
										+ ".component p where p.level = ?"
										+ " and modulename like ?" +
										" and p.project_Id = ?")
						.addEntity(ComponentBean.class).setInteger(0, 1)
						.setString(1, "%" + comName + "%").setInteger(2,
								projectId);
			} else {
				// An empty name lists the root components, meaning those whose parent_Id is 0.
				query = session.createSQLQuery(
						"select * from " + this.describe(projectId)
								+ ".component p where p.parent_Id = ?"
								+ " and p.project_Id = ?").addEntity(
						ComponentBean.class).setInteger(0, 0).setInteger(1,
						projectId);
			}

			list = query.list();
		} finally {
			closeSession(session);
		}
		// Runs after the session is closed. Each lookup opens its own session through
		// getComponent, so n extended components cost n extra sessions.
		loadExtendBeans(list);

		return list;

	}

	/**
	 * 取出所有项目下的所有组件，并关联起来，树的形式返回
	 * 
	 * @param projectId
	 * @return Map
	 */
	public Map mapComponentsByProject(Integer projectId) {
		// Builds a tree of every component in the project. The map holds every component, root or
		// child, keyed by pkId. Children are reached from their parents through addChild.
		Session session = null;
		List list = Collections.emptyList();
		String hqlString = "";
		Map map = new HashMap();
		try {
			session = openSession();
			Query query = null;
			// Ordering by parent_Id puts all roots (parent 0) first. A child is attached by
			// looking up its parent in the map, so the parent has to be placed before the child,
			// or the cast map.get result is null and addChild throws NullPointerException.
			query = session
					.createSQLQuery(
							"select * from "
									+ this.describe(projectId)
									+ ".component p where  p.project_Id = ? order by parent_Id")
					.addEntity(ComponentBean.class)
					.setInteger(0, projectId);

			list = query.list();
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					ComponentBean componentBean = (ComponentBean) list.get(i);
					if (componentBean.getParentId().intValue() == 0) {
						map.put(componentBean.getPkId(), componentBean);
					} else {
						((ComponentBean) (map.get(componentBean
								.getParentId()))).addChild(componentBean);
						// Children are also stored by their own key, so a grandchild that comes
						// later can find its parent.
						map.put(componentBean.getPkId(), componentBean);
					}
				}
			}

		} finally {
			closeSession(session);
		}
		return map;
	}

	/**
	 * Fills extendsBean for each component whose extendId is positive, using a separate
	 * getComponent call. Only one level is resolved, because the bean that gets attached does not
	 * have its own extendId followed.
	 */
	@SuppressWarnings("unchecked")
	private void loadExtendBeans(List components) {
		for (Iterator i = components.iterator(); i.hasNext();) {
			ComponentBean cb = (ComponentBean) i.next();
			if (cb.getExtendId() != null && cb.getExtendId().intValue() > 0) {
				cb.setExtendsBean(getComponent(cb.getExtendId(), cb
						.getProjectId()));
			}
		}
	}

	/**
	 * 仅保存一个组件，不包括保存组件属性及检验规则
	 * 
	 * @param cBean
	 * @return 组件主键
	 */
	public Integer saveComponent(ComponentBean cBean) {
		// Saves only the component row. Attributes and rules are saved by
		// saveComponentWithAttributes and saveComponentWithRules.
		Session session = null;
		Integer id = null;
		try {
			// The key comes from idGenerator before the insert, so the bean already carries it
			// when Hibernate saves it. The method returns that same key.
			id = idGenerator.findRow("component", cBean.getProjectId()
					.intValue());
			cBean.setPkId(id);
			// The intercepted session is used because Hibernate builds the insert from the
			// mapping, which names the unqualified component table.
			session = openSession(cBean.getProjectId());
			Transaction t = session.beginTransaction();
			session.save(cBean);
			t.commit();
		} finally {
			closeSession(session);
		}
		return cBean.getPkId();
	}

	/**
	 * 删除一个组件
	 * 
	 * @param componentId
	 * @param projectId
	 */
	public void deleteComponent(Integer componentId, Integer projectId) {
		Session session = null;
		try {
			// The bean is loaded in a separate session, and that detached instance is handed to
			// delete on the project session.
			ComponentBean cb = getComponent(componentId, projectId);
			session = openSession(projectId);
			Transaction t = session.beginTransaction();
			session.delete(cb);
			t.commit();
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 更新组件的分组名称及描述
	 * 
	 * @param componentBean
	 */
	public void updateComponentInfo(ComponentBean componentBean) {
		// Only groupName and description are copied from the argument onto a freshly loaded bean.
		// Other fields of the argument are ignored.
		Session session = null;
		try {
			ComponentBean cb = getComponent(componentBean
					.getPkId(), componentBean.getProjectId());
			session = openSession(componentBean.getProjectId());
			Transaction t = session.beginTransaction();
			cb.setGroupName(componentBean.getGroupName());
			cb.setDescription(componentBean.getDescription());
			session.update(cb);
			t.commit();
		} finally {
			closeSession(session);
		}
	}

	public boolean groupNameExists(String groupName, int parentId,
			int projectId, int pkId) {
		boolean b = false;
		Session session = null;
		try {
			session = openSession();
			StringBuffer sb = new StringBuffer("select * from "
					+ this.describe(projectId)
					+ ".component where groupName =? and parent_Id=? and project_Id=?");
			// A pkId of 0 checks every sibling. A non-zero pkId leaves the component's own row
			// out, so keeping its current group name does not count as a clash. The extra
			// placeholder is bound fourth.
			if (pkId != 0)
				sb.append(" and pk_Id <> ?");
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setString(0, groupName).setInteger(1, parentId).setInteger(2,
					projectId);
			if (pkId != 0)
				query.setInteger(3, pkId);
			ComponentBean cb = (ComponentBean) query.uniqueResult();
			if (cb != null)
				b = true;
		} finally {
			closeSession(session);
		}
		return b;
	}

	/**
	 * 检验业务名称是否存在
	 * 
	 * @param componentName
	 * @param pkId 父组件ID
	 * @param projectId
	 * @param modulePkId 当前ID
	 * @param level 等级
	 * @return boolean
	 */
	@SuppressWarnings("unchecked")
	public boolean moduleNameExists(String componentName, int pkId,
			int projectId, int modulePkId, int level) {

		// Returns true when at least one other component already uses the name. pkId is the parent
		// and modulePkId is the component itself.
		boolean b = false;
		Session session = null;
		SQLQuery query = null;
		StringBuffer sb = null;
		try {
			session = openSession();
			// At level 1 the name must be unique among the project's type-1 components. At other
			// levels it only has to be unique among the children of pkId.
			if (level == 1) {
				sb = new StringBuffer("select * from "
						+ this.describe(projectId)
						+ ".component where modulename =? and project_Id=? and type = 1");
				if (modulePkId != 0)
					sb.append(" and pk_Id <> ?");
				query = session.createSQLQuery(sb.toString());
				query.setString(0, componentName).setInteger(1, projectId);
				if (modulePkId != 0)
					query.setInteger(2, modulePkId);
			} else {
				sb = new StringBuffer("select * from "
						+ this.describe(projectId)
						+ ".component where modulename =? and parent_Id=? and project_Id=?");
				if (modulePkId != 0)
					sb.append(" and pk_Id <> ?");
				query = session.createSQLQuery(sb.toString());
				query.setString(0, componentName).setInteger(1, pkId)
						.setInteger(2, projectId);
				if (modulePkId != 0)
					query.setInteger(3, modulePkId);
			}

			List modules = query.list();
			if ((modules != null) && (modules.size() > 0))
				b = true;
		} finally {
			closeSession(session);
		}
		return b;
	}

	/**
	 * 添加一个组件时的方法,即保存组件属性
	 * 
	 * @param cBean
	 * @param attributes
	 * @return
	 */
	public Integer saveComponentWithAttributes(ComponentBean cBean,
			List attributes) throws Exception {
		// The component and its attribute values are saved in one Hibernate transaction. If
		// anything fails, the transaction is rolled back and the exception is rethrown.
		Integer id = new Integer(0);
		Session session = null;
		Transaction tr = null;
		try {
			id = idGenerator.findRow("component", cBean.getProjectId()
					.intValue());
			session = openSession(cBean.getProjectId());
			tr = session.beginTransaction();
			cBean.setPkId(id);
			session.save(cBean);
			for (Iterator i = attributes.iterator(); i.hasNext();) {
				AttriButeValue av = (AttriButeValue) i.next();
				// Each attribute is linked to the new key before saveOrUpdate, so the component
				// and its attributes commit or roll back together.
				av.setModuleId(id);
				session.saveOrUpdate(av);
			}
			// The flush sends every pending insert before the commit.
			session.flush();
			tr.commit();
		} catch (Exception e) {
			tr.rollback();
			throw e;

		} finally {
			closeSession(session);
		}
		return id;
	}

	/**
	 * 保存组件及组件检验规则
	 * 
	 * @param cBean
	 * @param comRules
	 * @return
	 * @throws Exception
	 */
	public Integer saveComponentWithRules(ComponentBean cBean, Vector comRules)
			throws Exception {
		// Saves the component and replaces its rules in one transaction. The rules are written
		// with raw JDBC on the same session connection.
		Integer id = new Integer(0);
		Session session = null;
		Transaction tr = null;
		try {
			id = idGenerator.findRow("component", cBean.getProjectId()
					.intValue());
			session = openSession(cBean.getProjectId());
			tr = session.beginTransaction();
			cBean.setPkId(id);
			session.save(cBean);
			// The flush writes the component row over the session connection before
			// replaceConstraintRules runs its raw SQL, so both are part of the same uncommitted
			// transaction.
			session.flush();
			// A null or empty rule vector leaves the new component with no rules, because the rule
			// replacement is skipped entirely.
			if (comRules != null && comRules.size() > 0) {
				Connection conn = session.connection();
				replaceConstraintRules(conn, cBean.getProjectId(), id
						.intValue(), comRules);
			}
			tr.commit();
		} catch (Exception e) {
			tr.rollback();
			throw e;
		} finally {
			closeSession(session);
		}
		return id;
	}

	/**
	 * 更新一个组件及组件检验规则
	 * 
	 * @param componentBean
	 * @param attributes
	 * @param projectId
	 * @return Integer
	 */
	public Integer updateComponent(ComponentBean componentBean,
			List attributes, Integer projectId) throws Exception {
		// Loads the stored row and copies name, version, description, dataName, runnerId and
		// extendId onto it, and rewrites scriptName when one is given. When attributes are given,
		// the component's rules are replaced. Returns the stored row's key.
		Integer modulePkId = new Integer(0);
		Session session = null;
		Transaction tr = null;
		try {
			session = openSession(projectId);
			tr = session.beginTransaction();
			ComponentBean componentBean1 = (ComponentBean) session
					.createSQLQuery(
							"select * from " + this.describe(projectId)
									+ ".component where pk_Id=? and project_Id=?")
					.addEntity(ComponentBean.class).setInteger(0,
							componentBean.getPkId().intValue()).setInteger(1,
							componentBean.getProjectId().intValue())
					.uniqueResult();
			modulePkId = componentBean1.getPkId();
			componentBean1.setName(componentBean.getName());
			componentBean1.setVersion(componentBean.getVersion());
			componentBean1.setDescription(componentBean.getDescription());
			componentBean1.setDataName(componentBean.getDataName());
			componentBean1.setRunnerId(componentBean.getRunnerId());
			// A null or empty scriptName leaves the stored script name unchanged.
			if (componentBean.getScriptName() != null
					&& !"".equals(componentBean.getScriptName())) {
				String scriptName = componentBean.getScriptName();
				String str = "";
				// The suffix is what follows the last "-" if a dash appears after position 0,
				// otherwise what follows the last "_". Example: "login_main", project 1, key 5:
				// suffix "main", new name "login_p1c5-main". Running it again on "login_p1c5-main"
				// keeps the suffix "main" and gives the same result.
				if (scriptName.indexOf("-") > 0) {
					str = scriptName.substring(
							scriptName.lastIndexOf("-") + 1, scriptName
									.length());
				} else {
					str = scriptName.substring(
							scriptName.lastIndexOf("_") + 1, scriptName
									.length());
				}
				str = "p" + componentBean.getProjectId() + "c" + modulePkId
						+ "-" + str;
				// The part up to and including the last "_" is kept. A name with no "_" keeps
				// nothing, so "main" becomes "p1c5-main". The argument bean's scriptName is
				// changed as well.
				componentBean.setScriptName(scriptName.substring(0, scriptName
						.lastIndexOf("_") + 1).concat(str));
				componentBean1.setScriptName(componentBean.getScriptName());
			}
			componentBean1.setExtendId(componentBean.getExtendId());
			session.update(componentBean1);
			session.flush();
			if (attributes != null && attributes.size() > 0) {
				Connection conn = session.connection();
				replaceConstraintRules(conn, componentBean.getProjectId(),
						modulePkId.intValue(), attributes);
			}
			// Each entry of attributes must be a String[] with at least three slots, because
			// replaceConstraintRules reads them that way. The JDBC commit covers the flushed
			// update and the rule rewrite made on this connection, and tr.commit then ends the
			// Hibernate transaction.
			session.connection().commit();
			tr.commit();
		} catch (Exception e) {
			tr.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			closeSession(session);
		}
		return modulePkId;
	}

	/**
	 * 更新组件及组件属性值
	 * 
	 * @param componentBean
	 * @param attributes
	 * @param projectId
	 * @throws Exception
	 */
	public void updateComponentAndAttributes(ComponentBean componentBean,
			List attributes, Integer projectId) throws Exception {

		// Runs raw SQL with auto-commit off. One statement updates the component row, then a batch
		// updates each attribute value, and everything is committed together or rolled back on any
		// exception.
		Session session = null;
		Connection con = null;
		try {
			session = openSession();
			con = session.connection();
			// The schema comes from projectId, while the WHERE clause uses the bean's own project
			// id, so the two must agree for the row to be found.
			con.setAutoCommit(false);
			String sql = "update "
					+ this.describe(projectId)
					+ ".component set modulename = ?,version=?,"
					+ "description=? where pk_id =? and project_id = ?";
			PreparedStatement ps = con.prepareStatement(sql);
			ps.setString(1, componentBean.getName());
			ps.setString(2, componentBean.getVersion());
			ps.setString(3, componentBean.getDescription());
			ps.setInt(4, componentBean.getPkId());
			ps.setInt(5, componentBean.getProjectId());
			ps.execute();
			sql = "update " + this.describe(projectId)
					+ ".attributevalue set ab_value = ? where "
					+ " fk_module_id =? and fk_attribute_id = ?";
			ps = con.prepareStatement(sql);
			// An attribute that has no attributevalue row for this module is not created. Its
			// update simply affects zero rows.
			for (Iterator i = attributes.iterator(); i.hasNext();) {
				AttriButeValue av = (AttriButeValue) i.next();
				ps.setString(1, av.getAbValue());
				ps.setInt(2, componentBean.getPkId());
				ps.setInt(3, av.getAttributeId());
				ps.addBatch();
			}
			ps.executeBatch();
			con.commit();
		} catch (Exception e) {
			con.rollback();
			throw e;
		} finally {
			closeSession(session);
		}
	}

	/**
	 * 级联删除一个组件及其关联数据
	 * 
	 * @param comp
	 * @param projectId
	 * @return 成功时为true
	 */
	public boolean removeComponentCascade(ComponentBean comp, Integer projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			List components = new ArrayList();
			components.add(comp);
			// Wraps the single component in a list and reuses the batch cascade. The component's
			// level decides how much linked data is removed. The method returns true whenever no
			// exception escapes.
			deleteCascade(conn, components, projectId);
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			closeSession(session);
		}
		return true;
	}

	/**
	 * 替换组件的约束规则：先删除已有规则及其字典关系，再插入传入的规则
	 * 
	 * @param conn
	 * @param projectId
	 * @param componentId
	 * @param comRules
	 * @throws SQLException
	 */
	public void replaceConstraintRules(Connection conn, int projectId,
			int componentId, List comRules) throws SQLException {
		// Replaces the component's rules on the caller's connection and does not commit. An empty
		// or null list still removes every existing rule and its relations.
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		int count = 0;
		String[] element = null;
		String sql = "";
		try {
			// 清除定义的字典约束及值定义
			sql = "delete from "
					+ this.describe(projectId)
					+ ".com_dict_relation where project_id = ? and fk_data_id in (select "
					+ "pk_id from " + this.describe(projectId) + ".tc_constraints_rule where project_id"
					+ " = ? and fk_com_id = ?)";
			// Dictionary relations are deleted first, because their subquery finds them through
			// the component's rules. If the rules were deleted first, the subquery would match
			// nothing and the relations would remain.
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, componentId);
			pstmt.executeUpdate();
			// 清除定义的规则
			sql = "delete from "
					+ this.describe(projectId)
					+ ".tc_constraints_rule where project_id = ? and fk_com_id=?";
			pstmt2 = conn.prepareStatement(sql);
			pstmt2.setInt(1, projectId);
			pstmt2.setInt(2, componentId);
			pstmt2.execute();

			if (comRules != null && comRules.size() > 0) {
				sql = "insert into "
						+ this.describe(projectId)
						+ ".tc_constraints_rule(project_id,fk_com_id,target_field,read_only_marking,paramValue,description)"
						+ " values(?,?,?,?,?,?)";
				pstmt2 = conn.prepareStatement(sql);
				for (Iterator iterator = comRules.iterator(); iterator
						.hasNext();) {
					element = (String[]) iterator.next();

					pstmt2.setInt(1, projectId);
					pstmt2.setInt(2, componentId);
					pstmt2.setString(3, element[0]);
					// element[0] goes to target_field, element[1] to paramValue and element[2] to
					// description. read_only_marking is always 0.
					pstmt2.setInt(4, 0);
					pstmt2.setString(5, element[1]);
					pstmt2.setString(6, element[2]);
					pstmt2.addBatch();
					count++;
					// Every 100 rows the batch is sent. For example, 250 rules go out as 100, 100,
					// and then the last 50 at the executeBatch after the loop.
					if (count > 0 && count % 100 == 0) {
						pstmt2.executeBatch();
					}
				}
				pstmt2.executeBatch();
			}
		} finally {
			pstmt.close();
			pstmt2.close();
		}
	}

	/**
	 * 按项目ID及组件ID保存一个测试组件的手工组件数据，先删除原有数据再批量插入
	 * 
	 * @param componentId
	 * @param rows
	 * @param projectId
	 */
	public void saveManualComponents(Integer componentId, String[][] rows,
			Integer projectId) throws Exception {
		// Replaces all manual-component rows of a component with the given array on one
		// connection, and commits once after both the delete and the inserts.
		Session session = null;
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "delete from " + this.describe(projectId)
					+ ".manualcomponent where comId = ? and project_id = ?";
			ps = conn.prepareStatement(sql);
			ps.setInt(1, componentId);
			ps.setInt(2, projectId);
			ps.execute();
			ps.close();
			sql = "insert into " + this.describe(projectId)
					+ ".manualcomponent values (?,?,?,?,?,?)";
			log.debug("sql:" + sql);
			ps = conn.prepareStatement(sql);
			String[] record;
			for (int i = 0; i < rows.length; i++) {
				record = rows[i];
				// The first column gets i+1, so rows are numbered 1 to n in array order. Each
				// record must have at least three slots.
				ps.setInt(1, i + 1);
				ps.setInt(2, projectId);
				ps.setInt(3, componentId);
				ps.setString(4, record[0]);
				ps.setString(5, record[1]);
				ps.setString(6, record[2]);
				ps.addBatch();
				// The first send happens at i = 10, after 11 rows, and then every 10 rows. For
				// example, 25 rows go out as 11, 10, and then 4 at the final executeBatch. An
				// empty array only deletes.
				if (i > 0 && i % 10 == 0) {
					ps.executeBatch();
				}

			}
			ps.executeBatch();
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			this.closeResources(null, ps, conn, session);
		}
	}

	/**
	 * 删除一个组件及其属性数据，并更新引用该组件的规则
	 * 
	 * @param componentId
	 * @param projectId
	 */
	public void deleteComponentWithAttributes(int componentId, int projectId,
			String constraintName) throws Exception {
		Session session = null;
		Transaction tr = null;
		try {
			int id = idGenerator.findRow("component", projectId);
			ComponentBean componentBean = getComponent(id,
					projectId);
			// The attribute rows and the component are deleted in one Hibernate transaction on the
			// intercepted session.
			session = openSession(projectId);
			tr = session.beginTransaction();
			session.delete(componentBean);
			Collection list = session.createSQLQuery(
					"select * from " + this.describe(projectId)
							+ ".AttriButeValue where moduleId = ? "
							+ "and projectId = ?")
					.addEntity(AttriButeValue.class).setInteger(0, id)
					.setInteger(1, projectId).list();
			for (Iterator i = list.iterator(); i.hasNext();) {
				AttriButeValue av = (AttriButeValue) i.next();
				session.delete(av);
			}
			// The flush pushes the deletes onto the connection before updateRule works on that
			// same connection, so a single commit or rollback covers all of it.
			session.flush();
			Connection conn = session.connection();
			this.updateRule(conn, constraintName, 3,
					componentBean.getName(), projectId);
			tr.commit();
		} catch (Exception e) {
			tr.rollback();
			throw e;
		} finally {
			closeSession(session);
		}

	}

	/**
	 * 按组件ID获取单个组件数据,包括属性 当从可视化组件树获取组件数据时必须使用此方法
	 * 
	 * @param componentId
	 * @param projectId
	 * @return ComponentBean
	 */
	public ComponentBean getComponent(Integer componentId, Integer projectId) {
		// Opens and closes its own session on every call. It returns null when no row matches, and
		// loads no attribute values.
		Session session = null;
		ComponentBean cb = null;
		try {
			session = openSession();
			Query queryCb = session.createSQLQuery(
					"select * from " + this.describe(projectId)
							+ ".component where pk_Id = ?"
							+ " and project_Id = ?").addEntity(
					ComponentBean.class).setInteger(0, componentId)
					.setInteger(1, projectId);
			cb = (ComponentBean) queryCb.uniqueResult();
		} finally {
			closeSession(session);
		}
		return cb;
	}

	/**
	 * 获取项目下的一级组件列表（type=1且无扩展）；查询条件模糊匹配
	 * 
	 * @param moduleName
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public List listTopLevelComponents(String moduleName, int projectId)
			throws Exception {
		List result = null;
		Session session = null;
		try {
			session = openSession();
			StringBuffer sb = new StringBuffer();
			sb.append("select * from " + this.describe(projectId)
					+ ".component where project_Id="
					+ "? and name is not null and extend_com_Id=0 and type=1");
			if (moduleName != null && !"".equals(moduleName)) {
				sb.append(" and modulename like ?");
			}
			// The like placeholder is added and bound only for a non-empty name, so it is always
			// the second parameter.
			SQLQuery query = session.createSQLQuery(sb.toString());
			query.setInteger(0, projectId);
			if (moduleName != null && !"".equals(moduleName))
				query.setString(1, "%" + moduleName + "%");
			// Without addEntity, each element is a raw row (an Object[] of the selected columns),
			// not a ComponentBean.
			result = query.list();
		} finally {
			closeSession(session);
		}
		return result;
	}

	public boolean deleteComponentsCascade(List components, Integer projectId)
			throws SQLException {
		boolean result = false;
		Session session = null;
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// All listed components are deleted on one connection with auto-commit off, and
			// committed once after deleteCascade returns.
			deleteCascade(conn, components, projectId);
			conn.commit();
		} finally {
			this.closeResources(rs, pstmt, conn, session);
		}
		return result;
	}

	/**
	 * 批量删除传入的组件；一级组件同时删除其字典关系、约束规则、属性值及手工组件
	 * 
	 * @param conn
	 * @param components
	 * @param projectId
	 * @throws SQLException
	 */
	private void deleteCascade(Connection conn, List components,
			Integer projectId) throws SQLException {
		// Deletes the given components in batches on the caller's connection. Every component
		// loses its own row. Level-1 components also lose their dictionary relations, rules,
		// attribute values and manual components.
		PreparedStatement pstmt = null;
		PreparedStatement pstmt2 = null;
		PreparedStatement pstmt3 = null;
		PreparedStatement pstmt4 = null;
		PreparedStatement pstmt5 = null;
		StringBuffer sb = new StringBuffer();
		// This delete reaches the relations by joining through the rules and the component row, so
		// it only matches while both still exist.
		sb.append("delete " + this.describe(projectId) + ".a FROM "
				+ this.describe(projectId) + ".com_dict_relation a,"
				+ this.describe(projectId) + ".tc_constraints_rule b,"
				+ this.describe(projectId) + ".component c");
		sb.append(" where a.fk_data_id = b.pk_Id and a.project_id = b.project_Id");
		sb.append(" and b.fk_com_id = c.pk_Id and b.project_id =c.project_Id");
		sb.append(" and c.project_Id = ? and c.pk_Id = ?");

		StringBuffer sb2 = new StringBuffer();
		sb2.append("delete " + this.describe(projectId)
				+ ".a FROM  "
				+ this.describe(projectId)
				+ ".tc_constraints_rule a, "
				+ this.describe(projectId) + ".component c");
		sb2.append(" where a.fk_com_id = c.pk_Id and a.project_id = c.project_Id");
		sb2.append(" and c.project_Id = ? and c.pk_Id = ?");

		String sql3 = "delete from "
				+ this.describe(projectId)
				+ ".attributevalue where projectId = ?"
				+ " and fk_module_id = ?";
		String sql4 = "delete from "
				+ this.describe(projectId)
				+ ".manualcomponent where "
				+ "project_id = ? and comId = ?";
		String sql5 = "delete from " + this.describe(projectId)
				+ ".component where project_id = ? and pk_id = ?";
		
		try {
			pstmt = conn.prepareStatement(sb.toString());
			pstmt2 = conn.prepareStatement(sb2.toString());
			pstmt3 = conn.prepareStatement(sql3);
			pstmt4 = conn.prepareStatement(sql4);
			pstmt5 = conn.prepareStatement(sql5);
			int count = 0;
			for (Iterator iterator = components.iterator(); iterator.hasNext();) {
				ComponentBean component = (ComponentBean) iterator.next();
				count++;
				// Components at other levels skip the four dependent deletes and lose only their
				// component row.
				if (component.getLevel().intValue() == 1) {
					pstmt.setInt(1, component.getProjectId());
					pstmt.setInt(2, component.getPkId());
					pstmt.addBatch();
					pstmt2.setInt(1, component.getProjectId());
					pstmt2.setInt(2, component.getPkId());
					pstmt2.addBatch();
					pstmt3.setInt(1, component.getProjectId());
					pstmt3.setInt(2, component.getPkId());
					pstmt3.addBatch();
					pstmt4.setInt(1, component.getProjectId());
					pstmt4.setInt(2, component.getPkId());
					pstmt4.addBatch();
				}
				pstmt5.setInt(1, component.getProjectId());
				pstmt5.setInt(2, component.getPkId());
				pstmt5.addBatch();

				// Every 20 components all five batches are sent, in order. Relations go before
				// rules, and both go before the component rows, so the joins still find their
				// rows. For example, 45 components flush at 20, at 40, and then 5 at the end.
				if (count % 20 == 0) {
					pstmt.executeBatch();
					pstmt2.executeBatch();
					pstmt3.executeBatch();
					pstmt4.executeBatch();
					pstmt5.executeBatch();
				}
			}
			pstmt.executeBatch();
			pstmt2.executeBatch();
			pstmt3.executeBatch();
			pstmt4.executeBatch();
			pstmt5.executeBatch();
		} finally {
			this.closeResources(null, pstmt, null, null);
			this.closeResources(null, pstmt2, null, null);
			this.closeResources(null, pstmt3, null, null);
			this.closeResources(null, pstmt4, null, null);
			this.closeResources(null, pstmt5, null, null);
		}
	}

	/**
	 * 返回组件已定义检验模型的主键与目标字段名的映射
	 * 
	 * @param componentId
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public Map mapTargetFields(int componentId, int projectId)
			throws SQLException {
		// Returns rule key to target field name for the component's model rows, skipping rows
		// whose target_field is null.
		Connection con = this.openSession().connection();
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		pstmt = con
				.prepareStatement("select pk_id,target_field from "
						+ this.describe(projectId)
						+ ".tc_constraints_rule where fk_com_id = ? and project_id = ?"
						+ " and target_field is not null");
		pstmt.setInt(1, componentId);
		pstmt.setInt(2, projectId);
		rs = pstmt.executeQuery();
		Map result = new HashMap();
		while (rs.next()) {
			// getInt is autoboxed to an Integer key, so a lookup with tmpObj.getInt("id") in
			// syncConstraintRules finds the entry.
			result.put(rs.getInt("pk_id"), rs.getString("target_field"));
		}
		rs.close();
		pstmt.close();
		return result;
	}

	/**
	 * 保存一个组件的检验规则
	 * @param json {projectId:,comId:,comName:,dataArr:[{id:,name:,desc:,isUpdate:,value:}]}
	 * @return 始终为null
	 */
	public List syncConstraintRules(JSONObject json) throws SQLException {
		// Brings the component's model rules in line with dataArr. Entries whose id already exists
		// are updated, existing ids missing from dataArr are deleted, and the remaining entries
		// are inserted with new keys. It always returns null.
		int projectId = json.getInt("projectId");
		int comId = json.getInt("comId");
		String comName = json.getString("comName");

		JSONArray targetArr = json.getJSONArray("dataArr");
		List updateRules = new ArrayList();
		List deleteIds = new ArrayList();
		
		// 获取现有规则目标字段名
		Map targetFields = this.mapTargetFields(comId, projectId);
		JSONObject tmpObj;
		// 如果规则目标已存在则转入修改列表
		// 如果目标在targetFields中没有对应的主键，则说明这是一条新保存的规则，直接insert到数据库

		List deleteComTargetArr = new ArrayList();
		// Existing entries move to updateRules and leave both the map and the array. Afterwards
		// the map holds only rows to delete, and the array holds only new entries.
		for (int i = 0; i < targetArr.size(); i++) {
			tmpObj = targetArr.getJSONObject(i);
			// The old target name is read from the map before the remove, so an entry marked
			// isUpdate adds "comName.oldTarget" to the clean-up list.
			if (targetFields.get(tmpObj.getInt("id")) != null) {
				updateRules.add(tmpObj);
				if (tmpObj.getBoolean("isUpdate"))
					deleteComTargetArr.add(comName + "."
							+ targetFields.get(tmpObj.getInt("id")).toString());
				targetFields.remove(tmpObj.getInt("id"));
				// Going back one index after the remove keeps the loop on the element that moved
				// into slot i. For example, with [A existing, B new], A is removed and B, now at
				// 0, is checked next.
				targetArr.remove(i);
				i--;
			}
		}
		for (Iterator i = targetFields.entrySet().iterator(); i.hasNext();) {
			Map.Entry entry = (Map.Entry) i.next();
			deleteComTargetArr.add(comName + "." + entry.getValue());
			deleteIds.add((Integer) entry.getKey());
		}
		// 声明分配的检验主键开始值
		int curPk = idGenerator.allocateIds("tc_com_checks", targetArr.size(),
				projectId);
		Session session = this.openSession();
		Connection con = session.connection();
		String sql = null;
		con.setAutoCommit(false);
		sql = "insert into " + this.describe(projectId)
		+ ".tc_constraints_rule (pk_id,project_id,fk_com_id,target_field," +
				"read_only_marking,default1,description,paramvalue) values (?,?,?,?,?,?,?,?)";
		try {
			PreparedStatement stmt = con.prepareStatement(sql);
			int pindex = 1;
			JSONObject obj = null;
			for (int i = 0; i < targetArr.size(); i++) {
				obj = targetArr.getJSONObject(i);
				// pindex runs from 1 to 8 for each row and is reset after addBatch.
				stmt.setInt(pindex++, curPk++);
				stmt.setInt(pindex++, projectId);
				stmt.setInt(pindex++, comId);
				stmt.setString(pindex++, obj.getString("name"));
				// New model rows are always marked read-only (1). default1 stores the entry's
				// position among the new entries, so the third new entry gets 3.
				stmt.setInt(pindex++, 1);
				stmt.setInt(pindex++, i + 1);
				stmt.setString(pindex++, obj.getString("desc"));
				stmt.setString(pindex++, obj.getString("value"));
				stmt.addBatch();
				pindex = 1;
			}
			stmt.executeBatch();
			stmt.close();
			if (updateRules.size() > 0)
				this.updateConstraintRules(con, updateRules, projectId);
			// Both the rules and their dictionary relations are removed by the same key list, so
			// the order of these two calls does not change the result.
			if (deleteIds.size() > 0) {
				this.deleteConstraintRules(con, deleteIds, projectId);
				this.deleteDictRelations(con, deleteIds, projectId);
			}
			// For targets that were deleted or renamed, rules that refer to them in condition or
			// check fields are removed, and rules that use them as values get their indexes reset.
			if (deleteComTargetArr.size() > 0) {
				// 删除条件或检验字段引用这些目标的约束规则，结尾的4位通配符匹配规则序号
				this.deleteRulesByField(con, projectId, comId, deleteComTargetArr);
				// 重置引用这些目标的规则值序号
				this.clearRuleValueIndexes(con, projectId, comId, deleteComTargetArr);
			}
			con.commit();
		} catch (SQLException e) {
			con.rollback();
			e.printStackTrace();
		}
		this.closeSession(session);
		return null;
	}

	/**
	 * Updates target_field, description and paramvalue of each JSON entry by its id. All rows are
	 * sent in one batch on the caller's connection.
	 */
	public void updateConstraintRules(Connection con, List updateRules,
			int projectId) throws SQLException {
		PreparedStatement stmt = con
				.prepareStatement("update "
						+ this.describe(projectId)
						+ ".tc_constraints_rule set target_field = ?,description = ?,paramvalue = ? where pk_id = ? and project_id = ?");
		JSONObject tmpObj = null;
		for (int i = 0; i < updateRules.size(); i++) {
			tmpObj = (JSONObject) updateRules.get(i);
			stmt.setString(1, tmpObj.getString("name"));
			stmt.setString(2, tmpObj.getString("desc"));
			stmt.setString(3, tmpObj.getString("value"));
			stmt.setInt(4, tmpObj.getInt("id"));
			stmt.setInt(5, projectId);
			stmt.addBatch();
		}
		stmt.executeBatch();
		stmt.close();
	}

	/**
	 * 删除deleteIds中pk_id匹配的主键的约束规则
	 * 
	 * @param con
	 * @param deleteIds List类型，包含主键ID
	 * @param projectId
	 * @throws SQLException
	 */
	public void deleteConstraintRules(Connection con, List deleteIds,
			int projectId) throws SQLException {
		// The project id is part of the SQL text, and only pk_id is bound per row.
		PreparedStatement stmt = con.prepareStatement("delete from "
				+ this.describe(projectId)
				+ ".tc_constraints_rule where pk_id = ?"
				+ " and project_id = " + projectId);
		for (int i = 0; i < deleteIds.size(); i++) {
			stmt.setInt(1, ((Integer) deleteIds.get(i)).intValue());
			stmt.addBatch();
			// The first send happens at i = 20, after 21 ids, and then every 20. For example, 50
			// ids go out as 21, 20, and then 9 at the end.
			if (i > 0 && i % 20 == 0) {
				stmt.executeBatch();
			}
		}
		stmt.executeBatch();
		stmt.close();
	}

	/**
	 * 按检验属性名字及目标字段名字模糊匹配删除一个组件的检验规则
	 * 
	 * @param con
	 * @param projectId
	 * @param comId
	 * @param deleteCompTargetArr
	 * @throws SQLException
	 */
	public void deleteRulesByField(Connection con, int projectId, int comId,
			List deleteCompTargetArr) throws SQLException {
		// Each entry is a "comName.target" string built by syncConstraintRules.
		PreparedStatement stmt = con
				.prepareStatement("delete from "
						+ this.describe(projectId)
						+ ".tc_constraints_rule where project_id = "
						+ projectId
						+ " and fk_com_id = "
						+ comId
						+ " and condition_field like ? or check_field like ?");
		for (int i = 0; i < deleteCompTargetArr.size(); i++) {
			// Each underscore matches exactly one character, so "Login.user____" matches
			// "Login.user|3|2" in the name|index|command field format, but not "Login.user|12|2".
			stmt.setString(1, (String) deleteCompTargetArr.get(i) + "____"); // 4个下划线通配符
			stmt.setString(2, (String) deleteCompTargetArr.get(i) + "____"); // 4个下划线通配符
			stmt.addBatch();
			if (i > 0 && i % 20 == 0) {
				stmt.executeBatch();
			}
		}
		stmt.executeBatch();
		stmt.close();
	}

	/**
	 * 将引用指定目标的规则值序号重置为-1
	 * 
	 * @param con
	 * @param projectId
	 * @param comId
	 * @param deleteCompTargetArr
	 * @throws SQLException
	 */
	public void clearRuleValueIndexes(Connection con, int projectId, int comId,
			List deleteCompTargetArr) throws SQLException {
		// -1 is the index value that listRestrictionBeans turns into a null time id. Matching is
		// by exact equality on con_value or res_value.
		PreparedStatement stmt = con
				.prepareStatement("update "
						+ this.describe(projectId)
						+ ".tc_constraints_rule set con_value_index =-1,res_value_index =-1 where project_id = "
						+ projectId + " and fk_com_id = " + comId
						+ " and con_value = ? or res_value = ?");
		for (int i = 0; i < deleteCompTargetArr.size(); i++) {
			stmt.setString(1, (String) deleteCompTargetArr.get(i));
			stmt.setString(2, (String) deleteCompTargetArr.get(i));
			stmt.addBatch();
			if (i > 0 && i % 20 == 0) {
				stmt.executeBatch();
			}
		}
		stmt.executeBatch();
		stmt.close();
	}

	/**
	 * 删除指定约束规则关联的字典关系
	 * 
	 * @param con
	 * @param deleteIds
	 * @param projectId
	 * @throws SQLException
	 */
	public void deleteDictRelations(Connection con, List deleteIds,
			int projectId) throws SQLException {
		// Deletes relations whose fk_data_id is in the list. It uses the same batching as
		// deleteConstraintRules.
		PreparedStatement stmt = con.prepareStatement("delete from "
				+ this.describe(projectId) + ".com_dict_relation where "
				+ "fk_data_id = ? and project_id = " + projectId);
		for (int i = 0; i < deleteIds.size(); i++) {
			stmt.setInt(1, ((Integer) deleteIds.get(i)).intValue());
			stmt.addBatch();
			if (i > 0 && i % 20 == 0) {
				stmt.executeBatch();
			}
		}
		stmt.executeBatch();
		stmt.close();
	}

	/**
	 * 按组件名称、版本及属性值查找组件
	 * 
	 * @param json
	 * @return List
	 */
	public List searchComponentsByJson(Object json) throws Exception {
		// Combines name and version filters with the ids that findComponentIdsByAttributes
		// returns, and builds each ComponentBean by hand from the columns.
		JSONObject jsonObj = (JSONObject) json;
		Integer projectId = jsonObj.getInt("projectId");
		List componentIds = findComponentIdsByAttributes(json, projectId);
		List list = new ArrayList();
		Session session = openSession();
		Connection conn = session.connection();
		String sql = "";
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		List params = new ArrayList();
		sql = "select * from " + this.describe(projectId)
				+ ".component where PROJECT_ID = ?";
		params.add(projectId);
		// Both filters add "type = 2", so when both are given the text appears twice, which does
		// not change the result.
		if (!(jsonObj.get("comName") == null || "".equals(jsonObj
				.get("comName")))) {
			// 按模块名称查询
			sql += " and type = 2 and MODULENAME like ?";
			params.add("%" + jsonObj.get("comName").toString() + "%");
		}
		if (!(jsonObj.get("version") == null || "".equals(jsonObj
				.get("version")))) {
			// 按版本查询
			sql += " and type = 2 and VERSION like ?";
			params.add("%" + jsonObj.get("version").toString() + "%");
		}
		// The early return needs both keys present as empty strings. A missing key makes get
		// return null, so with no ids the query then lists every component of the project.
		if ("".equals(jsonObj.get("version"))
				&& "".equals(jsonObj.get("comName"))
				&& componentIds.size() == 0) {
			return list;
		}
		// The Integer ids are written straight into the SQL. For example [4, 9] adds " and pk_id
		// in(4,9)".
		if (componentIds.size() > 0) {
			sql += " and pk_id in";
			for (int i = 0; i < componentIds.size(); i++) {
				if (i == 0) {
					sql += "(" + componentIds.get(i);
				} else {
					sql += "," + componentIds.get(i);
				}
			}
			sql += ")";
		}
		pstmt = conn.prepareStatement(sql);
		// Only the project id and the optional name and version patterns are bound, in the order
		// they were added to params.
		bindParameters(params.toArray(), pstmt);
		rs = pstmt.executeQuery();
		ComponentBean component = null;
		while (rs.next()) {
			component = new ComponentBean();
			component.setPkId(rs.getInt("pk_id"));
			component.setRootName(rs.getString("ROOTNAME"));
			component.setGroupName(rs.getString("GROUPNAME"));
			component.setName(rs.getString("MODULENAME"));
			component.setDescription(rs.getString("DESCRIPTION"));
			component.setScriptName(rs.getString("SCRIPTNAME"));
			component.setDataName(rs.getString("DATANAME"));
			component.setVersion(rs.getString("VERSION"));
			component.setParentId(rs.getInt("parent_id"));
			component.setLevel(rs.getInt("level"));
			component.setType(rs.getInt("type"));
			list.add(component);
		}
		rs.close();
		pstmt.close();
		this.closeSession(session);
		return list;
	}

	/**
	 * 根据属性值查询模块的功能点ID
	 * 
	 * @param json
	 * @param projectId
	 * @return List
	 * @throws SQLException
	 */
	public List findComponentIdsByAttributes(Object json, Integer projectId)
			throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		String sql = "";
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		List list = new ArrayList();
		List params = new ArrayList();
		JSONObject jsonObj = (JSONObject) json;
		JSONArray jsonArr = jsonObj.getJSONArray("attValue");
		// An empty attValue returns an empty list before any SQL is built.
		if (jsonArr.size() == 0) {
			return list;
		}
		sql = "select a.fk_module_id from (SELECT fk_module_id,count(fk_attribute_id) cout FROM "
				+ this.describe(projectId) + ".attributevalue a where ";
		if (jsonArr.size() > 0) {
			JSONObject jsonObj_1 = null;
			for (int i = 0; i < jsonArr.size(); i++) {
				jsonObj_1 = jsonArr.getJSONObject(i);
				if (i == 0) {
					sql += " ab_value like ?";
				} else {
					sql += " or ab_value like ?";
				}
				// Each entry contributes one prefix pattern. For example, value "abc" binds
				// "abc%", which matches "abcdef". The patterns are joined with OR.
				params.add(jsonObj_1.getString("value") + "%");
			}
			// Matching rows are counted per module, and only modules whose count equals 2 are
			// returned.
			sql += " and projectId = 1 group by fk_module_id) a where a.cout = 2";
		}
		pstmt = conn.prepareStatement(sql);
		bindParameters(params.toArray(), pstmt);
		rs = pstmt.executeQuery();
		while (rs.next()) {
			list.add(rs.getInt("fk_module_id"));
		}
		rs.close();
		pstmt.close();
		this.closeSession(session);
		return list;
	}

	/**
	 * 判定指定组件的检验名称是否在数据库中存在,该方法在更新名称时调用此方法时，当原来的值与目标值相同时返回false,此种情况应在JAVA代码中进行跳过处理
	 * 
	 * @param projectId
	 * @param comId
	 * @param oName 原名称
	 * @param checkName 检验名称
	 * @return boolean
	 */
	public boolean constraintNameExists(int projectId, int comId,
			String oName, String checkName) throws SQLException {
		boolean b = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			// Counts rules of the component whose check name equals checkName but differs from
			// oName, so renaming a rule to its own current name returns false.
			String sql = "select count(*) from "
					+ this.describe(projectId)
					+ ".tc_constraints_rule where project_id = ? and fk_com_id = ?"
					+ " and check_name is not null and "
					+ "check_name <> ? and check_name = ?";
			log.debug(sql);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, comId);
			// A null oName makes "check_name <> ?" unknown for every row, so the count is 0 and
			// the method returns false.
			pstmt.setString(3, oName);
			pstmt.setString(4, checkName);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				int i = rs.getInt(1);
				if (i > 0)
					b = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			conn.rollback();
			// A failed query makes the method return true, which is the same answer as a real
			// clash.
			b = true;
			log.debug(e.getMessage());
		} finally {
			this.closeResources(rs, pstmt, conn, session);
		}
		return b;
	}

	/**
	 * 保存一个约束规则定义，主键置为0
	 * 
	 * @param rule new added
	 * @param projectId
	 */
	public boolean saveConstraintRule(Contact rule, Integer projectId)
			throws SQLException {
		// The uid is set to 0 before the insert, and insertConstraintRule writes it as pk_id.
		boolean result = false;
		int id = 0;
		rule.setUid(id);
		result = insertConstraintRule(rule, projectId);
		return result;
	}

	/**
	 * Inserts one rule with auto-commit off and commits it. Any exception is rolled back, logged
	 * and turned into a false return.
	 */
	private boolean insertConstraintRule(Contact rule, Integer projectId)
			throws SQLException {
		boolean result = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		StringBuffer sb = new StringBuffer();
		sb.append("insert into "
				+ this.describe(projectId.intValue()) + ".tc_constraints_rule");
		sb
				.append("(pk_id,fk_com_id,project_id,check_name,condition_field,con_value,con_value_index,");
		sb.append("check_field,res_value,res_value_index,hasCondition) values(?,?,?,?,?,?,?,?,?,?,?)");
		try {
			log.debug("sql:" + sb);
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sb.toString());
			// Contact fields map to columns as follows: uid to pk_id, ordinal to fk_com_id,
			// address to check_name, phone to condition_field, email to con_value, age to
			// con_value_index, city to check_field, zip to res_value, score to res_value_index,
			// level to hasCondition.
			pstmt.setInt(1, rule.getUid()); // pk_Id
			pstmt.setInt(2, rule.getOrdinal());// 组件ID
			pstmt.setInt(3, projectId.intValue());

			pstmt.setString(4, rule.getAddress());
			pstmt.setString(5, rule.getPhone());
			pstmt.setString(6, rule.getEmail());
			pstmt.setInt(7, rule.getAge());
			pstmt.setString(8, rule.getCity());
			pstmt.setString(9, rule.getZip());
			pstmt.setInt(10, rule.getScore());
			pstmt.setInt(11, rule.getLevel());

			pstmt.execute();
			conn.commit();
			result = true;
		} catch (Exception e) {
			conn.rollback();
			log.error(e.getMessage());
			e.printStackTrace();
		} finally {
			this.closeResources(null, pstmt, conn, session);
		}
		return result;
	}

	/**
	 * 修改一条约束规则
	 * 
	 * @param rule
	 * @param projectId
	 * @return boolean
	 */
	public boolean updateConstraintRule(Contact rule, int projectId)
			throws Exception {
		boolean result = false;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		// Uses the same Contact-to-column mapping as insertConstraintRule. The row must match on
		// key, component and project.
		String sql = "update "
				+ this.describe(projectId)
				+ ".tc_constraints_rule set check_name=?,condition_field=?,con_value=?,"
				+ "check_field=?,res_value=?,con_value_index=?,res_value_index=?,hasCondition=?"
				+ " where pk_id=? and fk_com_id=? and project_id=?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, rule.getAddress());
			pstmt.setString(2, rule.getPhone());
			pstmt.setString(3, rule.getEmail());
			pstmt.setString(4, rule.getCity());
			pstmt.setString(5, rule.getZip());
			pstmt.setInt(6, rule.getAge());
			pstmt.setInt(7, rule.getScore());
			pstmt.setInt(8, rule.getLevel());
			pstmt.setInt(9, rule.getUid());
			pstmt.setInt(10, rule.getOrdinal());
			pstmt.setInt(11, projectId);
			pstmt.execute();
			conn.commit();
			result = true;
		} catch (Exception e) {
			// A failure is only logged at debug level, and the method then returns false.
			log.debug("sql:" + sql);
			log.debug(e.getMessage());

		} finally {
			this.closeResources(null, pstmt, conn, session);
		}
		return result;
	}

	/**
	 * 批量更新约束规则的说明及只读标记
	 * 
	 * @param modelsList
	 * @param projectId
	 * @throws SQLException
	 */
	public void updateRuleDescriptions(List modelsList, Integer projectId)
			throws SQLException {
		Session session = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			con = session.connection();
			// Each ComponentData supplies description, readType and pkId. Rows are matched on
			// pk_Id alone, with no project or component filter.
			pstmt = con.prepareStatement("update "
					+ this.describe(projectId)
					+ ".tc_constraints_rule set description=?,read_only_marking=? where pk_Id=?");
			ComponentData data = null;
			for (Iterator iterator = modelsList.iterator(); iterator.hasNext();) {
				data = (ComponentData) iterator.next();
				pstmt.setString(1, data.getDescription());
				pstmt.setInt(2, data.getReadType());
				pstmt.setInt(3, data.getPkId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			con.commit();
		} finally {
			this.closeResources(null, pstmt, con, session);
		}
	}

	/**
	 * 按组件ID获取该组件所定义的约束规则, 返回到page的TCDRestrictionBean类型，主要是显示在页面上
	 * 
	 * @param projectId
	 * @param componentId
	 * @param moduleTimeIds
	 * @param lang
	 * @return
	 * @throws SQLException
	 */
	public List listRestrictionBeans(int projectId, String componentId,
			List moduleTimeIds,String lang) throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;
		String sql;
		List list = new ArrayList();
		// Only rows with a null target_field are read, which keeps model rows out and returns the
		// check rules.
		sql = "SELECT t.condition_field, t.con_value, t.check_field, t.res_value, t.check_name, t.con_value_index, t.res_value_index, t.hasCondition FROM " // 目标检验规则有条件的
				+ this.describe(projectId)
				+ ".tc_constraints_rule t where project_id=? and fk_com_id = ? and target_field is null";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			bindParameters(new Object[] {
					new Integer(projectId),
					componentId}, pstmt);
			result = pstmt.executeQuery();
			while (result.next()) {
				// Rules with a null check name are skipped.
				String resName = result.getString("check_name");
				if (resName == null) {
					continue;
				}
				TCDRestrictionBean restrictionBean = new TCDRestrictionBean();
				restrictionBean.setRes_desc(resName);
				// 设置一个此条规则是否属于它本身的类型识别属性
				restrictionBean.setFrom(LanguageBundle.translate("componentDao.this.setDatabase(projectId)", lang));
				// A stored hasCondition of 0 sets the bean's flag to true, and any other value
				// sets it to false.
				if (result.getInt("hasCondition") == 0) {
					restrictionBean.setHasCondition(true);
				} else {
					restrictionBean.setHasCondition(false);
				}
				String conFieldStr = null;
				String[] conTemp = null;
				if (restrictionBean.isHasCondition()) {
					conFieldStr = result.getString("condition_field");
					// 确定有条件约束规则
					if (conFieldStr != null && !conFieldStr.equals("")) {
						// 条件字段格式：名称|序号|命令
						conTemp = CommonUtils.split(conFieldStr, "|");
						// The condition field holds name|index|command. For "Amount|2|1" the name
						// is Amount, the time id is moduleTimeIds.get(2) and the command is 1. An
						// index outside moduleTimeIds throws IndexOutOfBoundsException.
						restrictionBean.setCon_name(conTemp[0]);
						int conId_Index = Integer.parseInt(conTemp[1]);
						restrictionBean
								.setCon_command(Integer.parseInt(conTemp[2]));
						restrictionBean.setCon_name_timeId((String) moduleTimeIds
								.get(conId_Index));
						restrictionBean.setCon_value(result
								.getString("con_value"));
						int con_value_index = result
								.getInt("con_value_index");
						// A value index of -1, the value that clearRuleValueIndexes writes, means
						// no referenced value and gives a null time id.
						if (con_value_index == -1) {
							restrictionBean.setCon_value_timeId(null);
						} else
							restrictionBean
									.setCon_value_timeId((String) moduleTimeIds
											.get(con_value_index));
					}
				} else {
					if (conFieldStr != null) {
						restrictionBean.setCon_name(conFieldStr);
					}
				}
				// check_field must follow the same name|index|command format, because its index is
				// looked up in moduleTimeIds just like the condition index.
				String[] sbTemp = CommonUtils.split(result
						.getString("check_field"), "|");
				restrictionBean.setRes_name(sbTemp[0]);
				restrictionBean.setRes_name_timeId((String) moduleTimeIds
						.get(Integer.parseInt(sbTemp[1])));
				restrictionBean.setRes_command(Integer.parseInt(sbTemp[2]));
				restrictionBean.setRes_value(result.getString("res_value"));
				int res_value_index = result.getInt("res_value_index");
				if (res_value_index == -1) {
					restrictionBean.setRes_value_timeId(null);
				} else
					restrictionBean
							.setRes_value_timeId((String) moduleTimeIds
									.get(res_value_index));
				// The origin is set to "TC" last, which replaces the translated value set earlier.
				restrictionBean.setFrom("TC");
				list.add(restrictionBean);
			}
		}finally{
			closeResources(result, pstmt, conn, session);
		}

		return list;
	}
	
	/**
	 * Binds the array to positions 1 to n in order, using setObject. A null or empty array binds
	 * nothing.
	 */
	private void bindParameters(Object[] paramArray, PreparedStatement pstmt)
			throws SQLException {
		if (paramArray != null && paramArray.length > 0) {
			for (int i = 0; i < paramArray.length; i++) {
				pstmt.setObject(i + 1, paramArray[i]);
			}
		} else {
			return;
		}
	}
	
	public void deleteDictRelationsByPk(List pkIds,Integer projectId) throws SQLException{
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement("delete from " + describe(projectId)
					+ ".com_dict_relation where pk_id=?");
			
			for (Iterator iterator = pkIds.iterator(); iterator.hasNext();) {
				Integer idValue = (Integer) iterator.next();
				// Zero ids are skipped, so a list that holds only zeros sends an empty batch.
				if (idValue.intValue()==0){
					continue;
				}
				pstmt.setInt(1, idValue);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException ex) {
			conn.rollback();
			log.error(ex.getMessage());
			throw ex;
		} finally{
			closeResources(null, pstmt, conn, session);
		}
	}

	/**
	 * 按主键获取数据字典值定义信息
	 * 
	 * @param pk
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List listDataValues(int pk, Integer projectId)
			throws SQLException {
		List list = new ArrayList();
		String sql = "SELECT * FROM "
				+ this.describe(projectId)
				+ ".tc_data_value where fk_items_id=? ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		DataBean bean = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, pk);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				bean = new DataBean();
				bean.setDataValue(rs.getString("items_value"));
				bean.setDataValueType(rs.getInt("value_type"));
				// The time id is the value row's own key, stored as a string.
				bean.setTimeId(rs.getString("pk_id"));
				list.add(bean);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * 查找指定项目的全部数据字典并返回树型结构,第一层为分类,第二层为具体数据类型
	 * 
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List listDataDictTree(int projectId) throws SQLException {
		// Returns the root dictionaries, each with its direct children in getDictList. Ordering by
		// parentId puts the roots, with parentId 0, into parentMap before their children.
		List list = new ArrayList();
		String sql = "SELECT * FROM "
				+ this.describe(projectId)
				+ ".tc_data_dict dict where project_id=? order by parentId ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TCDDataDict dict = null, parent = null;
		int parentId = -1;
		Map parentMap = new HashMap();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				dict = new TCDDataDict();
				parentId = rs.getInt("parentId");
				if (parentId == 0) {
					dict.setId(rs.getInt("pk_id"));
					dict.setDataDictName(rs.getString("data_dicti_name"));
					dict.setDataDictDesc(rs.getString("data_dict_desc"));
					list.add(dict);
					parentMap.put(dict.getId(), dict);
				} else {
					// Only two levels are built. A row whose parent is itself a child is not in
					// parentMap and is dropped.
					parent = (TCDDataDict) parentMap.get(parentId);
					if (parent == null)
						continue;
					dict.setId(rs.getInt("pk_id"));
					dict.setDataDictName(rs.getString("data_dicti_name"));
					dict.setDataDictDesc(rs.getString("data_dict_desc"));
					parent.getDictList().add(dict);
				}
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		}
		finally {
			closeResources(rs, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * 获取项目里的，指定编号的数据字典
	 * 
	 * @param projectId
	 * @param dicId
	 * @return 对应的数据字典，未找到时为null
	 * @throws SQLException
	 */
	public TCDDataDict findDataDict(int projectId, int dicId)
			throws SQLException {
		// Fetches the row with key dicId together with its direct children, and returns the one
		// whose id equals dicId.
		List list = new ArrayList();
		String sql = "SELECT * FROM "
			+ this.describe(projectId)
			+ ".tc_data_dict dict where project_id= ? "
			+ "and pk_id = ? or parentId = ? order by parentId ;"; 
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TCDDataDict dict = null, parent = null, result = null;
		int parentId = -1;
		Map parentMap = new HashMap();
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dicId);
			pstmt.setInt(3, dicId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				dict = new TCDDataDict();
				parentId = rs.getInt("parentId");
				if (parentId == 0) {
					dict.setId(rs.getInt("pk_id"));
					dict.setDataDictName(rs.getString("data_dicti_name"));
					dict.setDataDictDesc(rs.getString("data_dict_desc"));
					list.add(dict);
					parentMap.put(dict.getId(), dict);
				} else {
					parent = (TCDDataDict) parentMap.get(parentId);
					if (parent == null)
						continue;
					dict.setId(rs.getInt("pk_id"));
					dict.setDataDictName(rs.getString("data_dicti_name"));
					dict.setDataDictDesc(rs.getString("data_dict_desc"));
					parent.getDictList().add(dict);
				}
				// A row skipped by continue never reaches this check, so a dicId whose own
				// parentId is non-zero and whose parent was not fetched yields null.
				if (dict.getId() == dicId) {
					result = dict;
				}
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		}
		finally {
			closeResources(rs, pstmt, conn, session);
		}
		return result;
	}

	/**
	 * 返回一个指定分组下的数据项集合
	 * 
	 * @param dictId
	 * @return
	 * @throws SQLException
	 */
	public List listDataItems(int dictId, Integer projectId)
			throws SQLException {
		// Lists the items of one dictionary. A dictionary with no items gives an empty list.
		List list = new ArrayList();
		String sql = "SELECT * FROM " + this.describe(projectId)
				+ ".tc_data_items where fk_dict_id=? ;";
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		TCDDataItem item = null;
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, dictId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				item = new TCDDataItem();
				item.setId(rs.getInt("pk_id"));
				item.setDataItemName(rs.getString("data_items_name"));
				item.setDateItemDesc(rs.getString("data_items_desc"));
				list.add(item);
			}
		} catch (SQLException ex) {
			log.error(ex.getMessage());
			throw ex;
		}
		finally {
			closeResources(rs, pstmt, conn, session);
		}
		return list;
	}

	/**
	 * 返回一个项目下的数据池定义对象集合，按名称模糊匹配；没有数据时返回null
	 * 
	 * @param name
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	public List listDataPools(String name, int projectId)
		throws SQLException {
		List resultList = null;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement st = null;
		ResultSet rs = null;
		DataPoolBeanVo insDataPort = null;
		try {
			// The project id is part of the SQL text. The name is wrapped as %name% so that it
			// matches anywhere, and a null or empty name lists every pool of the project.
			String sql = "select pk_id,name,remark,useType from "
					+ this.describe(projectId).concat(
					".tc_dataport where project_id=" + projectId);
			if (name != null && !name.equals("")) {
				sql = sql.concat(" and name like ?");
			}
			st = conn.prepareStatement(sql);
			if (name != null && !name.equals("")) {
				st.setString(1, "%" + name + "%");
			}
			rs = st.executeQuery();
			while (rs.next()) {
				insDataPort = new DataPoolBeanVo();
				insDataPort.setId(rs.getString("pk_id"));
			    insDataPort.setName(rs.getString("name"));
			    insDataPort.setReMark(rs.getString("remark"));
			    insDataPort.setUseType(rs.getInt("useType"));
			    // The list is created with the first row, so the method returns null rather than
			    // an empty list when no pool matches.
			    if (resultList == null) {
			    	resultList = new ArrayList();
			    } 
			    resultList.add(insDataPort);
			}
		} finally {
			closeResources(rs, st, conn, session);
		}
		return resultList;
	}
	
	/**
	 * 按项目及数据池ID返回数据池列信息
	 * 
	 * @param dataPortId
	 * @param projectId
	 * @return List
	 * @throws SQLException
	 */
	public List listDataPortColumns(int dataPortId,int projectId) throws SQLException{
		// Like listDataPools, this returns null when the data pool has no columns. There is no
		// ORDER BY on column_Seq.
		List resultList = null;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql  = "SELECT column_Seq,column_name FROM "
			+ this.describe(projectId)
			+ ".tc_dp_columns where projectId = ? and fk_dp_Id = ?";
		DataPortColumn column = null;
		try{
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, projectId);
			pstmt.setInt(2, dataPortId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				if (resultList == null) {
					resultList = new ArrayList();
				}
				column = new DataPortColumn();
				// Columns are read by position: 2 is column_name and 1 is column_Seq, following
				// the select list.
				column.setColumnName(rs.getString(2));
				column.setColumnSeq(rs.getInt(1));
				resultList.add(column);
			}
		}catch (SQLException e){
			log.info("Sql:" + sql);
			throw e;
		}finally{
			closeResources(rs, pstmt, conn, session);
		}
		return resultList;
	}
	
	/**
	 * 按主键删除一个组件的约束规则
	 * 
	 * @param pkList
	 * @param componentId
	 * @param projectId
	 * @throws Exception
	 */
	public void deleteConstraintRulesByIds(List pkList, int componentId,
			int projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "delete from " + this.describe(projectId)
				+ ".tc_constraints_rule where pk_id=? and fk_com_id=? and"
				+ " project_id=?";
		log.debug("sql:" + sql);
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			// Each key is paired with componentId and projectId, so keys that belong to another
			// component delete nothing.
			for (Iterator iterator = pkList.iterator(); iterator.hasNext();) {
				Integer pkId = (Integer) iterator.next();
				pstmt.setInt(1, pkId);
				pstmt.setInt(2, componentId);
				pstmt.setInt(3, projectId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (Exception e) {
			log.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, conn, session);
		}
	}

	/**
	 * 名称,类别1为业务,2为组件
	 * 
	 * @param name
	 * @param rootName
	 * @param con
	 * @param type
	 * @param projectId
	 * @return
	 */
	public boolean nameExistsInDb(String name, String rootName, int type,
			Connection con, Integer projectId) {
		// Returns true when another component in the project already uses name. rootName is left
		// out, so a name equal to rootName is never reported. An SQL error is printed and gives
		// false. The caller's connection stays open.
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean isExist = false;
		String sql = "";
		try {
			// Type 1 checks group names in the project schema, with the project id written as a
			// quoted literal. Other types check module names.
			if(type == 1){
				sql = "select groupname from " + this.describe(projectId.intValue())
					+ ".component where project_Id = '"
					+ projectId + "' and groupname = ? and groupname <> ?";
				
			} else {
				// This branch names the component table without a schema prefix, so it runs
				// against whatever schema the caller's connection uses.
				sql = "select groupname from component where project_Id = " +
						projectId+ " and modulename = ? and modulename <> ?";
			}
			ps = con.prepareStatement(sql);
			ps.setString(1, name);
			ps.setString(2, rootName);
			log.debug("sql:" + sql);
			rs = ps.executeQuery();
			if (rs != null && rs.next()) {
				isExist = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
				;
			}
			try {
				ps.close();
			} catch (Exception e) {
				;
			}
		}
		return isExist;
	}

	/**
	 * 按组件ID加载组件信息，返回测试用例节点
	 * 
	 * @param componentId
	 * @param conn
	 * @param projectId
	 * @return
	 */
	public TestCaseNode loadComponentBean(String componentId, Connection conn,
			Integer projectId) {
		// Returns null when no row matches or the query fails. The caller's connection stays open.
		PreparedStatement st = null;
		ResultSet rs = null;
		TestCaseNode tcn = null;
		try {
			String sql = "select pk_id,RUNNERID,GROUPNAME,MODULENAME,DESCRIPTION,SCRIPTNAME,DATANAME,VERSION,"
					+ "extend_com_Id,parent_id,level,type,tier from "
					+ this.describe(projectId) + ".component where pk_id = " +
							"? and project_Id = " + projectId;
			log.info("sql:" + sql);
			st = conn.prepareStatement(sql);
			st.setString(1, componentId);
			rs = st.executeQuery();
			if (rs.next()) {
				// The module name is the node's name. pk_id goes to depth, extend_com_Id to index,
				// and runnerid to both runnerId and position. The description goes to summary,
				// scriptname to both result and code, and DATANAME to description.
				tcn = new TestCaseNode(rs.getString("modulename"));
				tcn.setDepth(rs.getInt("pk_id"));
				tcn.setIndex(rs.getInt("extend_com_Id"));
				tcn.setRunnerId(rs.getInt("runnerid"));
				tcn.setPosition(rs.getInt("runnerid"));
				tcn.setSummary(rs.getString("description"));
				tcn.setVersion(rs.getString("version"));
				String scriptName = rs.getString("scriptname");
				tcn.setResult(scriptName);
				tcn.setDescription(rs.getString("DATANAME"));
				tcn.setCode(scriptName);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				rs.close();
				st.close();
			} catch (Exception e) {
				;
			}
		}
		return tcn;
	}

	/**
	 * 取出指定工程下的，指定组件检验模型定义表数据
	 * 
	 * @param conn
	 * @param projectId
	 * @param comId
	 * @return List<Contact>，只设置主键（uid）及目标字段（nick）
	 * @throws SQLException
	 */
	public List listConstraintModels(Connection conn, int projectId, int comId)
			throws SQLException {
		// Unlike mapTargetFields, rows with a null target_field are included, which gives items
		// whose nick is null.
		List list = new ArrayList();
		Contact item = null;
		Statement st = null;
		ResultSet rs = null;
		try {
			st = conn.createStatement();
			// comId and projectId are written into the SQL text, with comId inside quotes, because
			// a plain Statement has no bind parameters.
			String sql = "select pk_id,target_field from "
					+ this.describe(projectId)
					+ ".tc_constraints_rule where fk_com_id ='"
					+ comId
					+ "' and project_id = " + projectId;
			log.debug("sql:" + sql);
			rs = st.executeQuery(sql);
			while (rs.next()) {
				item = new Contact();
				item.setUid(rs.getInt("pk_id"));
				item.setNick(rs.getString("target_field"));
				list.add(item);
			}
		} finally {
			try {
				st.close();
				rs.close();
			} catch (Exception e) {
				;
			}
		}
		return list;
	}
}
