/*
 * Builds hierarchical test-case trees from the allcase table and attaches manual steps from
 * manualcase to each top-level case. getCaseTree and getCaseTreeWithAttributes open a Hibernate
 * session and first compute the root's slash-separated path by walking parent_Id links upward.
 * They then read every row whose tier starts with the given prefix and derive each node's path
 * from its already-read parent through an id-keyed map. Only depth-1 nodes are kept and given
 * their steps. excludeTopLevelNodes uses its own DBCP pool and drops imported nodes whose path
 * already exists among project 1's level-0 nodes.
 */
package com.ixvavex.testcenter.dao2;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.excel.CaseExcelIO;
import com.ixvavex.testcenter.excel.CaseNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.jfree.util.Log;

/**
 * 层次化的用例树查询DAO.
 * 
 */
public class CaseTreeDao extends UserScopedDao  {

	Logger log = Logger.getLogger(CaseTreeDao.class);
	
	protected final TableNames attributeSource= DaoFactoryImpl.getInstance().getTableNames();
	
	private String pathPrefix = "";

	/**
	 * 查询测试用例树
	 * @param id 项目ID
	 * @param projectId 用例根ID
	 * @param pathPrefix 层级(tier)前缀
	 * @return 有树形结构的测试用例
	 */
	public List getCaseTree(final Integer id, final Integer projectId, final String pathPrefix) {

		// Any SQL or other failure is only logged, so callers get whatever list was assigned
		// before the failure, often the empty list created here; the session is closed in every
		// case.
		Connection dbconn = null;
		Session sess = null;
		List groups = new ArrayList();

		try {
				sess = this.openSession();
				dbconn = sess.connection();
				// buildGroupPath and buildCaseNodes take the root case ID before the project ID,
				// so projectId fills their first ID slot and id their project slot; the root path
				// is computed first because every node path is built from it.
				groups = buildCaseNodes(dbconn, projectId, pathPrefix, id, buildGroupPath(dbconn, projectId, id));
				
				// Steps are loaded only for the depth-1 nodes returned, with one query per node
				// keyed by its table_name owner.
				loadManualCases(dbconn, id, groups);
				
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			closeSession(sess);
		}
		return groups;
	}

	
	/**
	 * 查询测试用例树(列表显示)
	 * @param id 项目ID
	 * @param projectId 用例根ID
	 * @param pathPrefix 层级(tier)前缀
	 * @param attributeSeq 列表显示的顺序
	 * @return 有树形结构的测试用例
	 * @throws SQLException
	 */
	public List getCaseTreeWithAttributes(final Integer id, final Integer projectId, final String pathPrefix,final List attributeSeq) throws SQLException {

		// Unlike getCaseTree, SQL failures propagate to the caller; the finally block still closes
		// the session.
		Connection dbconn = null;
		Session sess = null;
		List nodes = new ArrayList();
		try {
					sess = this.openSession();
					dbconn = sess.connection();
					// attributeSeq must hold Integers, each N selecting the column attribute_N; a
					// list like the one queryColumnSeqs returns fits.
					nodes = buildCaseNodesWithAttributes(dbconn, projectId, pathPrefix, id, buildGroupPath(dbconn, projectId, id),attributeSeq);
					loadManualCases(dbconn, id, nodes);
		} finally {
			closeSession(sess);
		}
		return nodes;

	}

	/**
	 * 查询指定用例的若干字段
	 * @param projectId 项目ID
	 * @param cId 用例ID
	 * @param fields 以逗号分隔的字段名
	 * @return 字符串数组
	 */
	public String[] queryCaseColumns(String projectId, String cId, String fields) {
		// Stays null when no row matches; if several rows match, each overwrites the array, so the
		// last one wins.
		String[] result = null;
		Connection conn = null;
		Session sess = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		try {
			 sess = this.openSession();
			 conn = sess.connection();
			 // Column names cannot be bound as parameters, so they are spliced in only after
			 // checkedCaseColumns confirms each one; the two IDs are bound.
			 String sql = new StringBuilder()
				.append("select ").append(checkedCaseColumns(conn, fields))
				.append(" from allcase a where pk_id = ? and PROJECT_ID = ? ;")
				.toString();
			 pstm = conn.prepareStatement(sql);
			 pstm.setObject(1, cId);
			 pstm.setObject(2, projectId);
			 rs = pstm.executeQuery();

			 // The array length comes from splitting the same field string, so it matches the
			 // selected column count, e.g. "name, version" gives two values read by position 1 and
			 // 2.
			 String fieldNames[] = fields.split(",");
			 while(rs.next()){
				 result = new String[fieldNames.length];
				 for(int i = 0; i < fieldNames.length; i++){
					 result[i] = rs.getString(i+1);
				 }
			 }
		} catch (Exception e) {
					// Any failure, including an unknown column, is only printed, and the method
					// returns whatever result holds by then.
					e.printStackTrace();
			} finally{
				try {
					if(rs != null) rs.close();
					if(pstm != null) pstm.close();
					if(conn != null) conn.close();
					closeSession(sess);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		return result;
	}

	/**
	 * 校验以逗号分隔的字段名均为allcase表的列
	 */
	private String checkedCaseColumns(Connection conn, String fields) throws SQLException {
		Set<String> columns = new HashSet<String>();
		Statement st = conn.createStatement();
		try {
			// The always-false WHERE returns no rows but still exposes the table's column
			// metadata, which is stored in lower case for case-insensitive matching.
			ResultSet crs = st.executeQuery("select * from allcase where 1 = 0");
			ResultSetMetaData md = crs.getMetaData();
			for (int i = 1; i <= md.getColumnCount(); i++) {
				columns.add(md.getColumnName(i).toLowerCase());
			}
			crs.close();
		} finally {
			st.close();
		}
		// Each comma-separated item is trimmed and may carry an "a." alias prefix in any case, so
		// "A.Name, version" checks name and version; the first unknown item aborts with an
		// SQLException.
		for (String field : fields.split(",")) {
			String name = field.trim();
			if (name.regionMatches(true, 0, "a.", 0, 2)) {
				name = name.substring(2);
			}
			if (!columns.contains(name.toLowerCase())) {
				throw new SQLException("Unknown column: " + field);
			}
		}
		// The original string, spaces and prefixes included, is returned for splicing once every
		// item passes.
		return fields;
	}
	
	
	/**
	 * Returns the column_seq values of the given attribute IDs for one project and module type,
	 * ordered by AP_Order_Id. For "7, 3" the SQL gets "in (?,?)", the trimmed IDs fill parameters
	 * 1 and 2, projectId 3 and moduleType 4. SQL errors are logged and yield the values read so
	 * far, possibly none.
	 */
	public List queryColumnSeqs(Integer projectId, Integer moduleType,String fields) {
		List seq = new ArrayList();
		String[] ids = fields.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			marks.append(i == 0 ? "?" : ",?");
		}
		String sql = new StringBuilder()
					 .append("SELECT column_seq FROM attributeproject a WHERE Fk_Attribute_Id in (").append(marks).append(")")
					 .append(" AND projectId = ? AND AP_ModuleType= ?").append(" ORDER BY AP_Order_Id;")
					 .toString();
		PreparedStatement pstm = null;
		Session sess = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
				sess = this.openSession();
				conn = sess.connection();
				pstm= conn.prepareStatement(sql);
				for (int i = 0; i < ids.length; i++) {
					pstm.setString(i + 1, ids[i].trim());
				}
				pstm.setInt(ids.length + 1, projectId);
				pstm.setInt(ids.length + 2, moduleType);
				rs=pstm.executeQuery();
				while(rs.next()){
					seq.add(rs.getInt("column_seq"));
				}
				rs.close();
		} catch (SQLException e) {
			 
			Log.error(e.getMessage());
		}finally{
			try {
				if(rs != null) rs.close();
				if(pstm != null) pstm.close();
				if(conn != null) conn.close();
				closeSession(sess);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return seq;
	}


	/**
	 * 加载测试用例树，对于用例列表显示
	 * @param dbconn 数据库连接
	 * @param parentId 用例根ID
	 * @param tier 层级前缀
	 * @param projectId  项目ID
	 * @param rootPath 根节点的路径
	 * @param seqs 列表显示的属性列序号
	 * @return 第一层的用例节点
	 */
	private List buildCaseNodesWithAttributes(Connection dbconn,
			Integer parentId, String tier, Integer projectId, String rootPath, List seqs) throws SQLException {
		// Works like buildCaseNodes but also selects the attribute columns and qualifies allcase
		// with describe(projectId); SQL errors are logged and rethrown.
		PreparedStatement current = null;
		ResultSet rs = null;
		List nodes = new ArrayList();
		try {
			//取列表显示的几个动态列（列表字段的个数为seqs.size()）
			StringBuffer attributesSql=new StringBuffer();
			if(seqs !=null && seqs.size()>0){
				for(Integer seq :(List<Integer>)seqs){
					attributesSql.append(",attribute_").append(seq);//拼成“,attribute_7,attribute_3,attribute_5”这样
				}
			}
			// Maps each node's key to the node so later rows can find their parent by parent_Id;
			// it holds every row read, not just the returned ones.
			Map treeNodes=new HashMap();
			//查询条件为项目ID，还有tier，以保证取的是一个树形结构
			String sql=new StringBuilder("select pk_Id,fk_scene_id,name,table_name,description,version,precondition,created_user,created_date,level,parent_Id")
							.append(attributesSql.toString())
							.append(" from ").append(this.describe(projectId)).append(".allcase where project_id = ? and tier like ? order by parent_id,tier")
							.toString();
			current = dbconn.prepareStatement(sql);
			current.setInt(1, projectId);
			// Selects rows whose tier begins with the prefix; ordering by parent_id then tier
			// decides when each parent enters treeNodes.
			current.setString(2, tier + '%');
			rs = current.executeQuery();
			while (rs.next()) {
				CaseNode node = new CaseNode();
				node.setDepth(rs.getInt("level"));
				node.setCaseId(rs.getInt("pk_id"));
				
				// The root's own name is already the last segment of rootPath, since
				// buildGroupPath includes the starting case, so it is blanked here to avoid
				// repeating it.
				if(rs.getInt("pk_id")==parentId){
					//根节点
					node.setCaseName("");
					node.setPath(rootPath);
				}else{
					node.setCaseName(rs.getString("name"));
					System.out.println("..........childName:"+node.getCaseName());
					// The parent must already have been read; otherwise groupNode is null.
					CaseNode groupNode =(CaseNode)treeNodes.get(rs.getInt("parent_Id"));
					if(groupNode!=null){
						System.out.println("........groupName:"+groupNode.getPath()+"...........name:"+groupNode.getCaseName());
					}else{
						System.out.println(".....parent is null...............childName:"+node.getCaseName());
					}
					//这个判断是重点，根节点名称是包含在顶层子节点上面，所以要区别对待
					if(rs.getInt("parent_Id")==parentId){
						node.setPath(groupNode.getPath());
					}else{
						node.setPath(groupNode.getPath().concat("/").concat(groupNode.getCaseName()));
					}
				}

				// Only depth-1 rows get full details and are returned; deeper rows serve only as
				// path ancestors in treeNodes.
				if (node.getDepth() == 1)// 只有第一层的才显示
				{
					node.setGroupId(rs.getInt("fk_scene_id"));
					node.setVersion(rs.getString("version"));
					node.setDescription(rs.getString("description"));
					node.setCreator(rs.getString("created_user"));
					node.setCreatedDate(rs.getString("created_date"));
					node.setPrecondition(rs.getString("precondition"));
					node.setOwner(rs.getString("table_name"));
					//自定义列
					if(seqs !=null && seqs.size() >0){
						// Labels are keyed by column number, e.g. seq 7 stores the value of
						// attribute_7.
						for(Integer seq:(List<Integer>)seqs){
							String cName="attribute_"+seq;
							node.putLabel(seq, rs.getString(cName));//设置属性值
						}
					}
					nodes.add(node);
				}
			
				// Registered after its path is set, so descendants read later can build on it.
				treeNodes.put(node.getKey(), node);
				
			}
		} catch (SQLException e) {
			log.error(e.getMessage());
			throw e;
		}
		return nodes;

	}


	/**
	 * 加载用例树
	 */
	private List buildCaseNodes(Connection dbconn, Integer id, String tier,
			Integer projId, String grpPath) {
		// Same traversal as buildCaseNodesWithAttributes, without custom columns or schema
		// qualifier; an SQL error is logged at info level and the nodes collected so far are
		// returned.
		PreparedStatement current = null;
		ResultSet rs = null;
		List nodes = new ArrayList();
		
		try {
			Map treeNodes = new HashMap();
			String sql = new StringBuilder("select pk_Id,fk_scene_id,name,table_name,description,version,precondition,created_user,created_date,level,parent_Id")
								.append(" from allcase where project_id = ? and tier like ? order by parent_id,tier")
								.toString();
			current = dbconn.prepareStatement(sql);
			current.setInt(1, projId);
			current.setString(2, tier + '%');
			rs = current.executeQuery();
			while (rs.next()) {
				CaseNode node = new CaseNode();
				node.setDepth(rs.getInt("level"));
				node.setCaseId(rs.getInt("pk_id"));
				
				// id is the root case ID; the root is blanked because its name already ends
				// grpPath.
				if(rs.getInt("pk_id") == id){
					//根节点
					node.setCaseName("");
					node.setPath(grpPath);
				}else{
					node.setCaseName(rs.getString("name"));
					CaseNode groupNode = (CaseNode) treeNodes.get(rs.getInt("parent_Id"));
					//这个判断是重点，根节点名称是包含在顶层子节点上面，所以要区别对待
					if(rs.getInt("parent_Id") == id){
						node.setPath(groupNode.getPath());
					}else{
						node.setPath(groupNode.getPath().concat("/")
								.concat(groupNode.getCaseName()));
					}
				}

				if (node.getDepth() == 1)// 只有第一层的才显示
				{
					node.setGroupId(rs.getInt("fk_scene_id"));
					node.setVersion(rs.getString("version"));
					node.setDescription(rs.getString("description"));
					node.setCreator(rs.getString("created_user"));
					node.setCreatedDate(rs.getString("created_date"));
					node.setPrecondition(rs.getString("precondition"));
					node.setOwner(rs.getString("table_name"));
					nodes.add(node);
				}
			
				treeNodes.put(node.getKey(), node);
				
			}
		} catch (SQLException e) {
			log.info(e.getMessage());
		}
		return nodes;

	}

	/**
	 * 拼接用例所在组的路径，以“/”分隔
	 */
	private String buildGroupPath(Connection conn, Integer id, Integer projId)
			throws SQLException {
		PreparedStatement current = null;
		ResultSet rs = null;
		StringBuffer result = new StringBuffer();
		try {
			List groups=new ArrayList();
            String findGroup = new StringBuilder("select group_name,name,parent_Id from ").append(this.describe(projId))
            						.append(".allcase where pk_id = ? and project_id=?").toString();
            current = conn.prepareStatement(findGroup);
            // collectGroupNames appends names from the starting case up through its ancestors, so
            // the list runs from leaf to top.
            this.collectGroupNames(current, id, projId, groups,false);
            //反转集合中的元素
            for(int i=groups.size()-1;i>=0;i--){
            	result.append((String)groups.get(i)).append("/");
            }
            if(result.length()>0){
                result.deleteCharAt(result.length() - 1);
        	}
        } catch (SQLException e) {
            log.error(e.getMessage());
            throw e;
        } finally {
            if (rs != null) rs.close();
            if (current != null) current.close();
        }
        return result.toString();
	}
	
	
	/**
	 * 递归收集用例及其上级节点的名称
	 */
	private void collectGroupNames(PreparedStatement ps, Integer parentId, Integer projId,List groups,boolean bNoName) throws SQLException {
		// The same prepared statement serves every recursion level, so all rows are copied into
		// findAgain and the result set is closed before recursing; re-executing the statement
		// would close a result set still being read.
		ResultSet rs = null;
		ps.setInt(1, parentId);
		ps.setInt(2, projId);
        rs = ps.executeQuery();
        List findAgain = new ArrayList();

        while (rs.next()) {
            findAgain.add(new Object[]{rs.getString("name"), rs.getInt("parent_Id")});
        }

        rs.close();
        if (findAgain.size() > 0) {
            for (Object[] grp : (List<Object[]>)findAgain) {
            	// When bNoName is true, only the first name is skipped and the flag flips so
            	// ancestors are kept; buildGroupPath passes false, keeping every name.
            	if(	!bNoName)
            	{
            		groups.add(grp[0].toString());
            	}else{
            		bNoName=!bNoName;
            	}
                parentId = Integer.parseInt(grp[1].toString());
                // A parent_Id of 0 marks the top and ends the recursion.
                if (parentId != 0) {
                	collectGroupNames(ps, parentId, projId, groups,bNoName);
                }
            }
        }
    }


	/**
	 * 加载测试步骤
	 */
	private void loadManualCases(Connection conn, Integer projId, List nodes) throws SQLException {
		// Steps are matched to a node through its table_name owner and the project, with the table
		// qualified by describe(projId).
		String sql = new StringBuilder("SELECT m.contant,m.expected_result,m.created_date,m.designer,m.auditor,m.audited_date,m.seq,m.precondition")
						.append(" FROM ").append(this.describe(projId)).append(".manualcase m WHERE table_name=? AND project_id=? order by seq")
						.toString();
		PreparedStatement current = null;
		try {
			current = conn.prepareStatement(sql);
			CaseNode node = null;
			// One statement serves every node; each execution replaces the previous result set.
			for (Iterator<CaseNode> it = nodes.iterator(); it.hasNext();) {
				node = it.next();
				current.setString(1, node.getOwner());
				current.setInt(2, projId);
				ResultSet rs = current.executeQuery();

				// Step sequence numbers restart at 0 for each node and follow the seq ordering
				// rather than copying the seq column itself.
				int i = 0;
				while (rs.next()) {
					ManualCase step = new ManualCase();
					String manualCase = rs.getString(1);
					step.setSequence(i++);
					step.setStep(manualCase);
					step.setExpectedResult(rs.getString(2));
					step.setCreatedDate(rs.getDate(3));
					step.setDesigner(rs.getString(4));
					step.setAuditor(rs.getString(5));
					step.setAuditedDate(rs.getDate(6));
					step.setPrecondition(rs.getString(8));
					node.addStep(step);
				}
			}
		} finally {
			if (current != null) {
				current.close();
			}
		}
	}


	/**
	 * 排除在顶层已经导入的模块
	 * @param projectId 项目ID（未使用，固定查询项目1）
	 * @param groups 待导入的用例节点
	 * @return 移除已存在模块后的groups
	 */
	public List excludeTopLevelNodes(Integer projectId,
			List groups) {
		
		// Connects through a separately built DBCP pool rather than a session; sess stays null,
		// and closeSession ignores null.
		Connection dbconn = null;
		Session sess = null;
		BasicDataSource ds = null;

		
		try {
			ds = (BasicDataSource) this.createDataSource();
			dbconn =ds.getConnection();
			List excludeNodes= new ArrayList();
			Map nodes=this.queryTopLevelNodes(dbconn, 1);
			
			// groups is filtered in place and the same list is returned, so any other reference to
			// it sees the removals; on error it is returned as it was.
			removeMatchingNodes(groups, nodes, excludeNodes);
		} catch (SQLException sqle) {
			log.error(sqle.getMessage());
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			try {
				if (dbconn != null) dbconn.close();
				// The pool exists only for this call, so it is closed right after its connection.
				if (ds != null) ds.close();
			} catch (SQLException e) {
				log.error(e.getMessage());
			}
			closeSession(sess);
		}
		return groups;
	}
	
	
	/**
	 * 移除路径已存在于顶层节点中的节点
	 * @param currentTree 待检查的节点
	 * @param topNodes 以路径为键的已有顶层节点
	 * @param removed 未使用
	 */
	private  void removeMatchingNodes(List currentTree, Map topNodes,List removed) {
		if(topNodes.size()>0)
		{
			// After a removal the index steps back so the element shifted into slot i is checked
			// too: removing B from [A,B,C] at i=1 leaves [A,C], and i returns to 1 after the
			// increment to examine C.
			for(int i=0;i<currentTree.size();i++)
			{
				CaseNode node=(CaseNode)currentTree.get(i);
				// Matching is by exact path string against the keys of topNodes.
				Object queried = topNodes.get(node.getPath());
				if(queried!=null)
				{
					currentTree.remove(i);
					i--;	
				}	
			}
		}

	}
	
	/**
	 * 查询项目的顶层节点
	 * @param connection
	 * @param projId
	 * @return
	 * @throws SQLException
	 */
	private  Map queryTopLevelNodes(Connection connection, Integer projId) throws SQLException {
		Map topNodes=new HashMap();
		Map treeNodes = new HashMap();
		PreparedStatement current = null;
		ResultSet rs = null;
		try {
			// Rows with parent_id 0 sort first; a child row needs its parent already in treeNodes.
			String sql = new StringBuilder("select pk_id,name,parent_id,tier")
							.append(" from allcase where project_id = ? and level = 0 order by parent_id")
							.toString();
			current = connection.prepareStatement(sql);
			current.setInt(1, projId);
			rs = current.executeQuery();
			while (rs.next()) {
				CaseNode node = new CaseNode();
				node.setCaseId(rs.getInt("pk_id"));
				node.setCaseName(rs.getString("name"));
				// order and title are reused to carry parent_id and tier.
				node.setOrder(rs.getInt("parent_id"));
				node.setTitle(rs.getString("tier"));
				
				
				// Here a path includes the node's own name: a top row "Suite" gets "Suite" and its
				// child "Login" gets "Suite/Login".
				if(rs.getInt("parent_id")==0){
					node.setPath(node.getCaseName());
					treeNodes.put(node.getKey(), node);
				}else{
					CaseNode parent =(CaseNode)treeNodes.get(rs.getInt("parent_id"));
					node.setPath(parent.getPath().concat("/").concat(node.getCaseName()));
					treeNodes.put(node.getKey(), node);
				}

				// For duplicate paths, the first node read is kept.
				if(topNodes.get(node.getPath())==null){
					topNodes.put(node.getPath(), node);
				}			
				//加入（path,node）键值对放入MAP，目的是为了随机存取node
			}
		
		}finally {
			if (current != null) {
				current.close();
			}
			if(rs!=null){
				rs.close();
			}
		}
		
		return topNodes;
	
	}


	public void printImportedTree() {
		// Demonstration routine: loads cases from a fixed Excel file, prints each path and name,
		// filters them against project 1 with excludeTopLevelNodes, and prints what remains; any
		// failure is printed.
		CaseExcelIO excelIO=new CaseExcelIO();
		List caseNodes=null;
		try {
			String filePath="D:\\caseG1.xls";
			caseNodes=excelIO.loadCases(filePath);
			
			for(int i=0;i<caseNodes.size();i++){
				CaseNode node=(CaseNode)caseNodes.get(i);
				System.out.println("组："+"______"+"目录："+node.getPath()+"_______"+node.getCaseName());
				
			}
			
		this.excludeTopLevelNodes(1, caseNodes);
			System.out.println("***************************");
			
			
			for(int i=0;i<caseNodes.size();i++){
				CaseNode node=(CaseNode)caseNodes.get(i);
				System.out.println("组："+"______"+"目录："+node.getPath()+"_______"+node.getCaseName());
				
			}
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private DataSource createDataSource() throws Exception{
		// This instance is replaced by the factory result; the pool is sized from fixed
		// properties, takes URL and credentials from the Hibernate configuration, and then gets
		// driver, user, password and URL set again on the built instance.
		BasicDataSource  basicDataSource=new BasicDataSource();
		Properties properties = new Properties();
		properties.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		properties.setProperty("maxActive", "10");
		properties.setProperty("maxIdle", "20");
		properties.setProperty("minIdle", "5");
		properties.setProperty("initialSize", "10");
		// maxWait -1 makes a borrower wait without limit for a free connection.
		properties.setProperty("maxWait", "-1");
		// 连接地址与账号取自 hibernate.cfg.xml
		properties.setProperty("url", HibernateSessionFactory.getConfiguration().getProperty("connection.url"));
		properties.setProperty("username", HibernateSessionFactory.getConfiguration().getProperty("connection.username"));
		properties.setProperty("password", HibernateSessionFactory.getConfiguration().getProperty("connection.password"));
		basicDataSource = (BasicDataSource) BasicDataSourceFactory.createDataSource(properties);
		basicDataSource.setDriverClassName(properties.getProperty("driverClassName"));
		basicDataSource.setUsername(properties.getProperty("username"));
		basicDataSource.setPassword(properties.getProperty("password"));
		basicDataSource.setUrl(properties.getProperty("url"));
		
		return basicDataSource;
		
	}
	
	/**
	 * Static entry for the demo; creates a DAO directly and runs printImportedTree.
	 */
	public static void runDemo(String args[]) {
		CaseTreeDao caseTreeDao=new CaseTreeDao();
		caseTreeDao.printImportedTree();
	}

	/**
	 * Null-safe, so finally blocks can call it even when opening the session failed.
	 */
	@Override
	public void closeSession(Session session) {
		if(session != null){
			session.close();
		}
		
	}

	/**
	 * The tree and column queries get their JDBC connection from the session returned here.
	 */
	@Override
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}
}
