package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.param.CounterSet;
import com.ralrivo.tc.testcase.ExpressionEvaluator;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.lormeria.step.StepNode;

/*
 * Records and reads the run data of test cases: requirement relations, case and
 * set input/output, case states and timing.
 */
public class AllRunDao extends AbstractDao implements TestCaseDao3 {
	Logger logger2 = Logger.getLogger(NameServicePoller.class);
	protected Session session=null;

    private  String defaultValue="";


	private void addRequirementRelation(Connection connection, TestCaseNode testCase,
			String runName, String setName, Integer projectId)
			throws SQLException{
		PreparedStatement ps = null;
		
		StringBuffer sql = new StringBuffer();
		//根据用例在用例集中的名字查询出与需求关联的信息
		sql.append("insert into allrun_req_scene (project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,setname,runname)").
		append(" select ?,").
		append("r.rqid,r.name,?,?").
		append(",t.pk_id,scene_Name,?,?,?").
		append(" from requirement r").
		append(" inner join tc_req_scene t on r.rqid = t.fk_req_id and r.project_id = t.project_id").
		append(" inner join allcase a ").
		append("on t.pk_id = a.fk_scene_id and t.project_id=a.project_id").
		append(" where a.table_name=?").
		append(" and a.project_id =?");
		logger2.info("add relation req:" + sql.toString());		

		ps = connection.prepareStatement(sql.toString());
		try {
			ps.setObject(1, projectId);
			ps.setString(2, testCase.getValue());
			ps.setString(3, String.valueOf(testCase.getRbt()));
			ps.setObject(4, testCase.getInvalidation());
			ps.setString(5, setName);
			ps.setString(6, runName);
			ps.setString(7, testCase.getValue());
			ps.setObject(8, projectId);
			ps.execute();
		} finally {
			ps.close();
		}
	}	

	private static int executeBound(Connection connection, String sql, Object... params) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	/**
	 * 从allcase_set_io中加载用例集的数据，仅对用例类型的节点有效
	 * @param testCase 用例节点
	 * @return 数据名到数据值的映射
	 */
	public Map mapOfTestCase(TestCaseNode testCase, Integer projectId) {
		if(testCase.getType() != 0){
			//不是用例类型的节点
			//不做任何事情
			return new HashMap();
		}
		String runName = testCase.getValue();
		Connection connection = null;

		try {
			connection = session.connection();
			Map  caseSetIo = loadCaseSetIo(connection, runName, testCase,projectId);
			return caseSetIo;
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
		    try {
				if(connection!=null) connection.close();
			} catch (SQLException e) {
				e.printStackTrace();			
			}
		}
		return new HashMap();		
	}
	
	/**
	 * 加载allrun_set_io表中类型不为4的数据，
	 * 并合并用例下各步骤的数据项
	 */
	@SuppressWarnings("unchecked")
	private Map loadRunIo(Connection connection, String runName, String setName, TestCaseNode testCase, Integer projectId){
		PreparedStatement stat = null;
		ResultSet resultSet = null;
		String sql = null;
		Map map = new HashMap();
		try {
			sql = "select name, value from allrun_set_io " + 
			"where project_id=? "+
			"and runname=? " +
			"and set_name=? " +
			"and type !=" + 4 + " " ;
			stat = connection.prepareStatement(sql);
			stat.setObject(1, projectId);
			stat.setString(2, runName);
			stat.setString(3, setName);
						
			resultSet = stat.executeQuery();
			String key, value;
			int dotPosition;
			while(resultSet.next()){
				key = resultSet.getString(1);
				//去除名字中最后一个";"及其之前的字符
				dotPosition = key.lastIndexOf(";");
				if(dotPosition > 0){
					key = key.substring(dotPosition + 1);
				}
				value = resultSet.getString(2);
				map.put(key, value);
			}
			//合并各步骤的数据项
			Enumeration enm =  testCase.children();
			while(enm.hasMoreElements()){
				TestNode node = (TestNode) enm.nextElement();
				if(!(node instanceof StepNode)) continue;
				StepNode leaf = (StepNode) node;
				String names[] = leaf.getDataItemNames();
				for(int i=0; i<names.length; i++){
					key = names[i];
					map.put(key, leaf.getDataItem(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(stat != null) stat.close();
				if(resultSet != null) resultSet.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
		return map;
	}	
		
	/**
	 * 根据setName，从allcase_set_io中加载类型不为3和4的数据，
	 * 再加载类型为4的数据
	 */
	@SuppressWarnings("unchecked")
	private Map loadCaseSetIo(Connection connection, String setName, TestCaseNode testCase, Integer projectId){
		PreparedStatement stat = null;
		ResultSet resultSet = null;
		String sql = null;
		Map map = new HashMap();
		try {
			sql = "select name, value from "+defaultValue+".allcase_set_io where " + 
			"project_id=? "+
			"and set_name=? " +
			"and type !=" + 4 +
			" and type !=" + 3;
			stat = connection.prepareStatement(sql);
			stat.setObject(1, projectId);
			stat.setString(2, setName);
									
			resultSet = stat.executeQuery();
			while(resultSet.next()){
				
				map.put(resultSet.getString(1), resultSet.getString(2));
			}
			resultSet.close();
			stat.close();
			sql = "select name, value from "+defaultValue+".allcase_set_io where " +
			"project_id=? "+
			"and set_name=? " +
			"and type =" + 4 + " "  
			;
			stat = connection.prepareStatement(sql);
			stat.setObject(1, projectId);
			stat.setString(2, setName);
						
			resultSet = stat.executeQuery();
			String key, dotValue;
			int dotPosition;
			while(resultSet.next()){
				key = resultSet.getString(1);
				//将名字中第一个"."及其之前的字符去除
				//如file.name->name
				dotPosition = key.indexOf('.');
				if(dotPosition > 0){
					key = key.substring(dotPosition + 1);
				}

				dotValue = resultSet.getString(2);
				map.put(key, dotValue);
				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(stat != null) stat.close();
				if(resultSet != null) resultSet.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	
	/////////////////////////////////////////////////////////////

	/**
	 * 根据state更新用例及依赖该用例的状态，
	 * 并根据用例的类型更新io数据
	 */	
	public void attachOption(TestNode input, int state, Integer projectId) {
		if(input.getSuite()==null) return;
		
		Statement stat = null;
		Connection connection = null;
		ResultSet resultSet = null;
		PreparedStatement query = null;
		try{
			connection = session.connection();
			stat = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			String ts = 
				input.getType() == 2 ? ((StepNode) input).getRunName() :
				((TestCaseNode) input).getDatasource();
					
			String setName = input.getSuite().getValue();
			executeBound(connection, "update allrun_set set case_state=" + state + 
					" where " + 
					"project_id=? " + 
					"and runname=? " + 
					"and set_name=? " + 
					"and case_name=? ",
					projectId, ts, setName, input.getName());
					
			executeBound(connection, "update allrun_set_dep set depend_state=" + state + 
					" where " + 
					"project_id=? " + 
					"and runname=? " + 
					"and set_name=? " + 
					"and depend=?",
					projectId, ts, setName, input.getName());
		    //更新所有p.*...或者p.*引用值为按照类型更新执行结果数据
			if(state == 3 || state == 2){
				String table = "allrun_set_io";
				if(input instanceof StepNode){
					StepNode leaf = (StepNode) input;
					if(state == 2){//将分配值为(*)的p.*...的基础数据确保更新为本次运行的p.*基础数据
						Map properties = input.getProperties();
						Set entries =  properties.entrySet();
						for(Iterator it = entries.iterator(); it.hasNext();){
							Map.Entry entry = (Map.Entry) it.next();
							executeBound(connection, "update " + table + " set value = ? where " +
								"project_id=? " + 
								"and runname=? " + 
								"and set_name=? " +
								"and ((assign =? " +
								"and type=" + 1 + ") " +
								"or (name=? " +
								"and type = " + 3 + ")) ",
								String.valueOf(entry.getValue()), projectId, ts, setName,
								input.getName() + "." + entry.getKey(),
								input.getName() + "." + entry.getKey()
							);
						}
					}//加载测试数据对应的运行io数据，随后清除测试数据
					loadRunIo(connection, ts, setName, leaf.getTestData(),projectId);
					leaf.clearTestData();
				}else if(input instanceof TestCaseNode){
						TestCaseNode leaf = (TestCaseNode) input;
						executeBound(connection, "update " + table + " a" + " set value=" +
							"(select value from " + table + " b where " +
							"b.project_id=? " +
							"and b.runname=? " +
							"and b.set_name=? " +
							"and b.type=" + 1 + " " +
							"and ((a.assign" +
							" = CONCAT_WS('.',?, b.name) " +
							"and a.type=" + 1 + ") " +
							"or (a.name=CONCAT_WS('.',?,b.name) " +
							"and a.type=" + 3 + ")))" +
							" where " +
							"exists (select 1 from " + table + " c " +
							"where " +
							"c.project_id=? " +
							"and c.runname=? " +
							"and c.set_name=? " +
							"and c.type=" + 1 + " " +
							"and ((a.assign=" +
							"CONCAT_WS('.',?,c.name) " +
							"and a.type=" + 1 + ") " +
							"or (a.name=CONCAT_WS('.',?,c.name) " +
							"and a.type=" + 3 + ")))",
							projectId, ts, setName, input.getName(), input.getName(),
							projectId, ts, setName, input.getName(), input.getName()
						);
						//提取出所有的控制值
						if(leaf.getType() == 0){
							int all = 0, fail = 0;
							if(state == 2){
								ExpressionEvaluator evaluator = new ExpressionEvaluator();
								query = connection.prepareStatement("select name,assign,value from " + table + " where " +
										"project_id=? " +
										"and runname=? " +
										"and set_name=? " +
										"and type = " + 2 + " "
								);
								query.setObject(1, projectId);
								query.setString(2, ts);
								query.setString(3, setName);
								resultSet = query.executeQuery();
								Map<String,Boolean> resultMap = new HashMap<String,Boolean>();
								while(resultSet.next()){									
									try{
										String name = resultSet.getString(1);
										String expression = resultSet.getString(2);
										all++;
										boolean result =evaluator.evaluate(leaf, expression);
										if(!result) fail++;
										resultMap.put(name, result);
									}catch(SQLException e){
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if(!resultMap.isEmpty()){
									for(Iterator it = resultMap.entrySet().iterator(); it.hasNext(); ){
										Map.Entry entry = (Map.Entry) it.next();
										String key = (String) entry.getKey();
										boolean assignStatus = ((Boolean)entry.getValue()).booleanValue();
										executeBound(connection, "update " + table + " set value = ? "+ 
										"where " +
										"project_id=? " +
										"and runname=? " +
										"and set_name=? " +
										"and type=" + 2 + " " +
										"and name = ?",
										String.valueOf(assignStatus), projectId, ts, setName, key);
									}
								}//end of if(!resultMap.isEmpty())
								
							}							
							//设置控制值以及执行失败判定
							leaf.setOrder(all);
							leaf.setDataCount(fail);
							if(fail > 0){
								leaf.setState(4);
								//在控制语句判定失败后，将该用例的运行状态更新为失败
								executeBound(connection,
										"update allrun_set set case_state=4" + 
										" where project_id=? " +
										"and runname=? " +
										"and set_name=? " + 
										"and case_name=? ",
										projectId, ts, setName, input.getName());
							}
							deleteTestCase(connection, leaf,projectId);							
						}else if(leaf.getType() == 1){//完成设置的同时,在相同的链接里执行文件删除	
							for (Enumeration en = leaf.children(); en.hasMoreElements(); ) {
								TestCaseNode child = (TestCaseNode) en.nextElement();
								if(child.getState() != 0) continue;
								String result = child.getValue();
								String script = child.getValue() + "_io";							
								//读入全部的输入数量
								resultSet = stat.executeQuery("select count(*) from " + result);
								if(resultSet != null && resultSet.next()){
									child.resetInputCount(resultSet.getInt(1));
								}
								try{resultSet.close();}catch(Exception e){e.printStackTrace();}
								
								//读出全部的输出数量
								resultSet = stat.executeQuery("select count(*) from " + script);
								if(resultSet != null && resultSet.next()){
									child.setOrder(resultSet.getInt(1));
								}
								try{resultSet.close();}catch(Exception e){e.printStackTrace();}
								deleteTestCase(connection, leaf,projectId);							
							}//end of for
						}//end of else if(leaf.getType() == 1)
				}
			}
			
		}catch(SQLException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			try{
			stat.close();
			}catch(Exception e){}
			try{
			connection.close();
			}catch(Exception e){}
			try{
			resultSet.close();
			}catch(Exception e){}
			try{
			if(query != null) query.close();
			}catch(Exception e){}
			}
	}

	/////////////////////////////////////////////////////////////////
	public void syncWithSession(TestCaseNode tcNode, String endTime, Session session, Integer projectId) {
		String startTime = "2009-09-10 10:51:38";
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		Connection connection = session.connection();
		String sql  = "select start from allrun where project_Id = ? and runtimetable = ?";
		
		try {
			pstmt = connection.prepareStatement(sql);
			pstmt.setObject(1, projectId);
			pstmt.setString(2, tcNode.getDatasource());
		    resultSet = pstmt.executeQuery();
			if(resultSet.next()){
				 startTime =resultSet.getString(1);
			}
			
			String year = startTime.substring(0,startTime.indexOf("-"));  //得到年份
			String month = startTime.substring(startTime.indexOf("-")+1,startTime.lastIndexOf("-"));//得到月份
			String day = startTime.substring(startTime.lastIndexOf("-")+1,startTime.lastIndexOf("-")+3);//得到day
			String HHmmss = startTime.substring(startTime.lastIndexOf("-")+3,startTime.lastIndexOf("-")+12);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date start = new java.util.Date(month+"/"+day+"/"+year+HHmmss);
			
			int days = 0;
			int hours = 0;
			int minutes = 0;
			int seconds = 0;
			
			int   firstEndPos  =   0;
			int   secondsEndPos  =   0;
			int   minutesEndPos  =   0;
			int   hoursEndPos  =   0;
			
			firstEndPos = (endTime.indexOf("日") > 0)?endTime.indexOf("日"):0;
			hoursEndPos = (endTime.indexOf("时") > 0)?endTime.indexOf("时"):0;
			minutesEndPos = (endTime.indexOf("分") > 0)?endTime.indexOf("分"):0;
			secondsEndPos = (endTime.indexOf("秒") > 0)?endTime.indexOf("秒"):0;
			
			if(firstEndPos > 0){
				days = Integer.parseInt(endTime.substring(0, firstEndPos).trim());
			}
			if(hoursEndPos > 0){
				hours = Integer.parseInt(endTime.substring(firstEndPos + 1, hoursEndPos).trim());
			}
			if(minutesEndPos > 0){
				minutes = Integer.parseInt(endTime.substring(hoursEndPos + 1, minutesEndPos).trim());
			}
			if(secondsEndPos > 0){
				seconds = Integer.parseInt(endTime.substring(minutesEndPos + 1, secondsEndPos).trim());
			}
			
			Calendar now = Calendar.getInstance();

			System.out.println(sdf.format(now.getTime()));	
			
			now.setTime(start);
			now.add(Calendar.DATE, days);
			now.add(Calendar.HOUR, hours);
			now.add(Calendar.MINUTE, minutes);
			now.add(Calendar.SECOND, seconds);
			
			pstmt = connection.prepareStatement("update allrun set finish = ? where project_Id = ? and runtimetable = ?");
			pstmt.setString(1, sdf.format(now.getTime()));
			pstmt.setString(2, String.valueOf(projectId));
			pstmt.setString(3, tcNode.getDatasource());
			pstmt.execute();
			connection.commit();
			

		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			try {
				resultSet.close();
				pstmt.close();
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	public AllRunDao() {
		super();
	}

	public static void main(String[] args) {
		new AllRunDao().syncWithSession(null, null, null,1);
	}

	@Override
	public void applyParams(TestCaseNode testCase, Map params, CounterSet counter, Integer projectId)
			throws Exception {
		
	}

	@Override
	public void applyParamsInTx(TestCaseNode testCase, Map params,
			CounterSet counter, Integer projectId, Connection connection) throws Exception {
		
	}	

	@Override
	public void onBegin(String name) {
		
	}
	@Override
	public void removeAll(List list, Integer projectId) throws Exception {
		
	}

	@Override
	public void storeMap(Map map) {
		
	}

	@Override
	public Map mapByKey(Integer projectId) throws Exception {
		return null;
	}

	@Override
	public List listFiles(StepNode step, Integer projectId) throws Exception {
		return null;
	}

}
