/*
 * Stores test-center components and their constraint rules in per-project schemas. deleteComponent
 * and validateComponent are synchronized entry points: each checks for a name clash under the same
 * parent with existsComponent and returns true on a clash. Otherwise each takes a primary key from
 * findRow, inserts the component and returns false. deleteComponent inserts through
 * insertComponent, which commits on its own. validateComponent first renames the script, then
 * calls saveComponentWithRules, which saves the bean, inserts the component row and its rules on
 * one connection, and commits once. deleteConstraintRules removes a component's rules and their
 * dictionary links on a connection supplied by the caller.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ixvavex.manualtest.dao.module.ComponentBean;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.api.ComponentService2;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Vector;

import org.hibernate.Session;

public class ComponentDao3 extends UserScopedDao implements ComponentService2 {
	private TableNames tn = DaoFactoryImpl.getInstance().getTableNames();
	
	/**
	 * 检查模块名称在同一父模块下是否已存在<br>
	 * 已存在则返回true；否则从序列表中分配主键并插入该模块，返回false
	 * @param cBean
	 * @return
	 * @throws SQLException
	 */
	public synchronized boolean deleteComponent(ComponentBean cBean) throws SQLException{

		describe(cBean.getProjectId());
		
		/*检查组件名称(模块名)是否在同一个父组件下存在 */
		boolean exist = existsComponent(cBean.getGroupName(), cBean.getParentId(), cBean.getProjectId(), cBean.getParentId(), 0);
		// parentId is passed as the pkId argument too, so when it is non-zero the row whose pk_id
		// equals the parent id is left out of the match; nameType 0 compares groupname.
		if(exist)
			return true;
		
		/* 从序列表中获取主键 */
		cBean.setPkId(tn.findRow("component", cBean.getProjectId().intValue()));
		
		// Reached only when there was no clash, with the bean's pk id already set.
		this.insertComponent(cBean);
		
		return false;
	}
	
	
	/**
	 * 向component表中插入一个模块并提交
	 * @param cBean
	 * @throws SQLException
	 */
	public void insertComponent(ComponentBean cBean) throws SQLException {
		// Inserts through the session's raw connection and commits that connection directly. The
		// tier column gets the string returned by nextTestcenterTierCode for the bean's tier,
		// computed on the same connection before the insert runs.
		Session session = null;
		Connection conn = null;
		PreparedStatement pstm = null;
		try{
			session = openSession();
			conn = session.connection();
			
			String schema = this.describe(cBean.getProjectId().intValue());
			
			StringBuilder sb = new StringBuilder();
			
			sb.append("insert into ").append(schema);
			sb.append(".component (pk_id,project_id,runnerid,rootname,groupname,description,extend_com_id,parent_id,level,type,tier) values (?,?,?,?,?,?,?,?,?,?,?)");
			
			
			pstm = conn.prepareStatement(sb.toString());
			
			pstm.setInt(1, cBean.getPkId());
			pstm.setInt(2, cBean.getProjectId());
			pstm.setInt(3, cBean.getRunnerId());
			pstm.setString(4, cBean.getRootName());
			pstm.setString(5, cBean.getGroupName());
			pstm.setString(6, cBean.getDescription());
			pstm.setInt(7, cBean.getExtendId());
			pstm.setInt(8, cBean.getParentId());
			pstm.setInt(9, cBean.getLevel());
			pstm.setInt(10, cBean.getType());
			pstm.setString(11, nextTestcenterTierCode("component", cBean.getTier(), conn, cBean.getProjectId()));
			
			pstm.execute();
			
			conn.commit();
		}finally{
			closeResources(null, null, conn, session);
		}
	}
	
	
	
	public synchronized boolean validateComponent(ComponentBean componentBean, Vector vector) throws SQLException {

		describe(componentBean.getProjectId());
		
		/* 检查组件名称是否在同父下，同项目下存，告知是否允许以该名称保存该组件 */
		boolean exist = existsComponent(componentBean.getName(), componentBean.getParentId(), componentBean.getProjectId(), 0, 1);
		// nameType 1 compares modulename against the bean's name, and pkId 0 means no row is
		// excluded.
		if(exist)
			return true;
		
		/* 从序列表中获取主键 */
		Integer id = tn.findRow("component", componentBean.getProjectId().intValue());
		
		// Keeps everything up to the last underscore and replaces the rest with "p", the project
		// id, "c", the new id, "-" and the old suffix. For example, "login_run.js" in project 5
		// with id 42 becomes "login_p5c42-run.js"; a name with no underscore, such as "run.js",
		// becomes "p5c42-run.js".
		if(componentBean.getScriptName()!=null && !"".equals(componentBean.getScriptName())){
			//p项目编号c组件序列号-脚本文件名称
			
			String scriptName = componentBean.getScriptName();
			
			String scriptSuffix = scriptName.substring(scriptName.lastIndexOf("_")+1, scriptName.length());
			
			String nScriptName = new StringBuilder().append("p").append(componentBean.getProjectId()).
							append("c").append(id).append("-").append(scriptSuffix).toString();
			scriptName = scriptName.substring(0, scriptName.lastIndexOf("_")+1).concat(nScriptName);
			componentBean.setScriptName(scriptName);
		}
		
		componentBean.setPkId(id);
		
		// describe is called again here to get the schema string that the insert methods prefix to
		// their table names.
		saveComponentWithRules(componentBean, vector, describe(componentBean.getProjectId().intValue()));
		
		return false;
	}
	
	/**
	 * 保存componentBean到component表中，并插入tc_constraints_rule表
	 * @param componentBean
	 * @throws SQLException 
	 */
	public void saveComponentWithRules(ComponentBean componentBean, Vector vector, String schema) throws SQLException {
		// Saves the bean through Hibernate, then inserts the component row and its rules on the
		// session's connection with auto-commit off. Each rule carries the component's pk id in
		// fk_com_id.
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			session.save(componentBean);
			
			
			conn = session.connection();
			conn.setAutoCommit(false);
			
			insertComponentDetails(conn, componentBean, schema);
			
			/* 新增组件时先插入组件，再插入规则 */
			insertConstraintRules(conn, componentBean.getProjectId().intValue(), componentBean.getPkId().intValue(), vector, schema);
			
			conn.commit();
		} catch (SQLException e) {
			// Only an SQLException triggers rollback before being rethrown; other exceptions pass
			// straight through to the finally block.
			conn.rollback();
			throw e;
		} finally {
			closeResources(null, null, conn, session);
		}
	}

	/**
	 * 向<schema>.component表中插入一个组件，层级编码为组件层级后追加000
	 * @param conn
	 * @param componentBean
	 * @param schema
	 * @throws SQLException
	 */
	public void insertComponentDetails(Connection conn, ComponentBean componentBean, String schema)
			throws SQLException {

		// Neither commits nor closes the connection; the caller owns the transaction. The stored
		// tier is the bean's tier with "000" appended, so "001002" becomes "001002000".
		PreparedStatement pstm = null;
		
		try{
		
			// 插入语句
			StringBuilder sb = new StringBuilder();

			sb.append("insert into ").append(schema);
			sb.append(
					".component (pk_id,project_id,runnerid,rootname,groupname," +
					"modulename,description,scriptname,dataname,extend_com_id,parent_id,level,type,tier)" +
					" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			pstm = conn.prepareStatement(sb.toString());
			
			pstm.setInt(1, componentBean.getPkId());
			pstm.setInt(2, componentBean.getProjectId());
			pstm.setInt(3, componentBean.getRunnerId());
			pstm.setString(4, componentBean.getRootName());
			pstm.setString(5, componentBean.getGroupName());
			pstm.setString(6, componentBean.getName());
			pstm.setString(7, componentBean.getDescription());
			pstm.setString(8, componentBean.getScriptName());
			pstm.setString(9, componentBean.getDataName());
			pstm.setInt(10, componentBean.getExtendId());
			pstm.setInt(11, componentBean.getParentId());
			pstm.setInt(12, componentBean.getLevel());
			pstm.setInt(13, componentBean.getType());
			pstm.setString(14, componentBean.getTier().concat("000"));
			
			pstm.execute();
		}finally{
			if(pstm!=null)
				pstm.close();
			
		}	
	}
	

	/**
	 * 插入新增组件时所对应的组件规则，每100条执行一次批处理
	 * @param conn
	 * @param v
	 * @throws SQLException 
	 */
	public void insertConstraintRules(Connection conn, int projectId, int pkId, Vector v, String schema) throws SQLException {
		
		// Each element of v must be a String array of at least three entries: target field,
		// parameter value and description. Every row gets pk_id 0 and read_only_marking 0.
		PreparedStatement psnl = null;
		
		int batchStep = 0;
		
		try{
			// A null or empty vector prepares no statement and inserts nothing.
			if(v !=null && v.size() > 0) {
				
				StringBuilder sb = new StringBuilder();
				
				sb.append("insert into ").append(schema);
				sb.append(
				".tc_constraints_rule(pk_id,project_id,fk_com_id,target_field,read_only_marking,paramValue,description) values(?,?,?,?,?,?,?)");
				
				psnl = conn.prepareStatement(sb.toString());
				
				int codingConntsrantsID = 0;
				
				for(int i = 0, isize = v.size(); i < isize; i++) {
					
						String[] arr = (String[])v.get(i);
						codingConntsrantsID = 0;
						psnl.setInt(1, codingConntsrantsID);
						psnl.setInt(2, projectId);
						
						psnl.setInt(3, pkId);
						psnl.setString(4, arr[0]);
						psnl.setInt(5, 0);
						psnl.setString(6, arr[1]);
						psnl.setString(7, arr[2]);
						psnl.addBatch();
						// Sends the batch after every 100 rows. With 250 rules, batches run at 100
						// and 200, and the final executeBatch sends the remaining 50.
						if (++batchStep > 0 && batchStep % 100 == 0) {
							psnl.executeBatch();
						}
				}
				
				psnl.executeBatch();

			} 
		}finally{
			if(psnl!=null)
				psnl.close();
		}
	}
	
	public void deleteConstraintRules(Connection conn, int projectId, int pkId)throws SQLException{
		// Works on the caller's connection without committing.
		PreparedStatement pstm = null;
		String schema = this.describe(projectId);
		try{
			// The dictionary links must be deleted first: their subquery selects rule pk ids from
			// tc_constraints_rule, and once the rules are gone it would match nothing.
			pstm = conn.prepareStatement("delete from " + schema + ".com_dict_relation where project_id = ? and fk_data_id in (select pk_id from " + schema + ".tc_constraints_rule where project_id = ? and fk_com_id = ?)");
			pstm.setInt(1, projectId);
			pstm.setInt(2, projectId);
			pstm.setInt(3, pkId);
			pstm.execute();
			
			pstm = conn.prepareStatement("delete from " + schema + ".tc_constraints_rule where project_id = ? and fk_com_id=?");
			pstm.setInt(1, projectId);
			pstm.setInt(2, pkId);
			pstm.execute();
		}finally{
			pstm.close();
		}
	} 

	/**
	 * 检查同一父组件、同一项目下是否已有该名称的组件；nameType为0时按groupname查，否则按modulename查，pkId不为0时排除该主键
	 */
	public boolean existsComponent(String componentName, int parentId, int projectId, int pkId, int nameType) {

		// Opens its own session, so the check does not see uncommitted rows on another connection.
		boolean exists = false;

		Session session = null;
		try {
			session = openSession();

			Object object = null;

			StringBuffer sb = new StringBuffer("select * from ").append(describe(projectId)).append(".Component where parent_Id=? and project_Id=?");
			
			// nameType selects the column to compare: 0 means groupname, anything else means modulename.
			if(nameType==0)
				sb.append(" and groupname = ?");
			else
				sb.append(" and modulename = ?");

			// Parameters are bound positionally from 0: parent, project and name, plus the
			// excluded pk at index 3 when pkId is non-zero.
			if(pkId == 0) {
				object = (ComponentBean) session.createSQLQuery(sb.toString()).addEntity(ComponentBean.class).setInteger(0, parentId).setInteger(1, projectId).setString(2, componentName).uniqueResult();
				
			} else {
				sb.append(" and pk_Id <> ?");
				object = (ComponentBean) session.createSQLQuery(sb.toString()).addEntity(ComponentBean.class).setInteger(0, parentId).setInteger(1, projectId).setString(2, componentName).setInteger(3, pkId)
						.uniqueResult();
			}
			if (object != null) {
				exists = true;
			}
		} finally {
			this.closeSession(session);
		}
		return exists;
	}
	
	
}
