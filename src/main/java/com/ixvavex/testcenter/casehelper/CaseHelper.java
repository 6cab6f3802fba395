/*
 * Static entry points that move test-case, requirement and plan data between the database and
 * Excel workbooks. Each method gets the shared TestCenterDao or CaseImporter from
 * TcServiceLocator, makes a new TestCaseWorkbook, and passes data one way: either the DAO fills or
 * writes the workbook, or the workbook is parsed and the result is handed to the DAO. No state is
 * kept between calls. The two import methods are synchronized on the class, so only one Excel
 * import runs at a time.
 */
package com.ixvavex.testcenter.casehelper;

import com.ixvavex.testcenter.dao2.CaseImporter;
import com.ixvavex.testcenter.dao2.TestCenterDao;
import com.ixvavex.testcenter.excel.TestCaseWorkbook;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

/**
 * 此类实现用例导入 导出功能
 */
public class CaseHelper {
	
	/**
	 * 读取用例数据
	 * 1.指定增加的路径
	 * 2.指定的父节点
	 * 3.要导入数据的名称
	 */
	public static void sendObject(int path,int parentId,String nodeName){
	  TestCenterDao dao = TcServiceLocator.getInstance().getTestCenterDao();
	  // The DAO builds a JSON object from the path and parent id, and that object goes straight to
	  // the workbook export together with nodeName.
	  JSONObject object = dao.loadRequirementScenes(path, parentId);
      new TestCaseWorkbook().exportRequirements(object, nodeName);
	}
	
	/**
	 * 读取用例数据
	 * 1.指定增加的路径
	 * 2.指定的父节点
	 * 3.要导入数据的名称
	 */
	public static void sendArray(int path,int parentId,String nodeName) {
	  JSONObject array = null;
	  TestCaseWorkbook book = null;
	  // Any failure while reading the workbook or updating the database is only printed, and the
	  // method returns normally, so callers cannot tell whether the scenes were saved.
	  try {
		  TestCenterDao dao = TcServiceLocator.getInstance().getTestCenterDao();
		  book = new TestCaseWorkbook();
		  array = book.readRequirements(nodeName);
		  dao.updateRequirementScenes(path, parentId, array);
	  }catch (Exception e) {
		e.printStackTrace();
	  }
	}
	
	/**
	 * 这个方法等同于一个
	 * goto
	 * @param path 路径
	 * @param selected 当前选择的节点
	 * @param url
	 */
	public static void navigateTo(String path,String selected,String url){
      TestCenterDao dao = TcServiceLocator.getInstance().getTestCenterDao();
      // writeTestPlan is called on the DAO's returned plan set, so loadPlanSet must return an
      // object for the url to be written.
      dao.loadPlanSet(path,selected).writeTestPlan(url);
	}
	
	/**
	 *等同于update
	 * @param nodeId
	 * @param path
	 */
	public static void updateRecord(String nodeId,String parentId,String path){
		TestCenterDao dao = TcServiceLocator.getInstance().getTestCenterDao();
		dao.loadAllSet(nodeId, parentId).writeTestSet(path);
	}
	
	/**
	 *等同于 insert the datarow
	 * @param sourcePath
	 * @param path
	 */
	public static void addRecord(String sourcePath,String path,String flag){
		TestCenterDao dao = TcServiceLocator.getInstance().getTestCenterDao();
		dao.loadCaseTreeByPk(sourcePath, path).writeCaseTemplate(flag);
	}
	
	
	/**
	 * 通过id查询权限相关的数据
	 * @param projectId
	 * @param userId
	 * @param path
	 * @param sourcePath
	 * @param toPath
	 * @returnType boolean 是否有权限
	 */
	public static boolean checkAuthority(Integer projectId,Integer userId,
			String path, String sourcePath, String toPath,JSONArray array) {
	     // Delegates entirely to exportCases on the locator's case Excel IO, passing the arguments
	     // in the order sourcePath, path, projectId, userId, toPath, array, and returns its
	     // boolean unchanged.
	     return TcServiceLocator.getInstance().getCaseExcelIO().exportCases(sourcePath, path, projectId, userId, toPath, array);
	}
	
	/**
	 * 只删除用例Id对应的所有的数据
	 * @param casePath
	 * @return
	 */
	public static boolean deleteCaseBean(String casePath){
		boolean result = false;
		TestCenterDao dao = TcServiceLocator.getInstance().getTestCenterDao();
		TestCaseWorkbook book = new TestCaseWorkbook();
		// The DAO save runs only when the workbook loads the plan from casePath; a failed load
		// returns false without touching the database.
		if(book.loadTestPlan(casePath)){
		   result = dao.savePlanSet(book);   
		}
		return result;
	}
	
	/**
	 * 只删除用例Id对应的所有的数据
	 * 先去获取所有的用例文件
	 * 在删除所有的数据
	 * @param casePath
	 * @return
	 */
	public static boolean removeCase(String casePath) throws Exception{
		boolean result = false;
		TestCenterDao dao = TcServiceLocator.getInstance().getTestCenterDao();
		TestCaseWorkbook book = new TestCaseWorkbook();
		// Same flow as deleteCaseBean but for a test set; exceptions from loading or saving
		// propagate to the caller.
		if(book.loadTestSet(casePath)){
		   result = dao.saveAllSet(book);   
		}
		return result;
	}

	/**
	 * 导入用例数据
	 * @param sourcePath 用例的绝对路径
	 * @returnType 用例导入的状态 提示条件
	 */
	public synchronized static String queryData(String sourcePath,Integer projectId,String optor,Integer  parentNode){
		CaseImporter cImporter = TcServiceLocator.getInstance().getCaseImporter();
		StringBuffer buffer = new StringBuffer();
		TestCaseWorkbook workbook = new TestCaseWorkbook(); 	 
		ArrayList<Integer> lengthRecord = new ArrayList<Integer>(); //记录有多少列存在数据
		// The attribute column map for the project and parent node guides the parser, which also
		// fills lengthRecord that importCases reads afterwards.
		Map attributeIds = cImporter.loadAttributeColumns(projectId,parentNode,1);
		List<List<String>> caseData = workbook.parseCasesWithAttributes(sourcePath,buffer,attributeIds, lengthRecord);
		// The parser writes read errors into buffer, so any text there means the sheet was
		// rejected and nothing is imported.
		if(buffer.length()>0) return buffer.toString(); //Excel读取是否成功
		// A null parse result with an empty buffer skips the import and returns an empty string.
		if(caseData!=null)
		try {
			//Excel数据读取正确，读取内容插入数据库
			buffer.append(cImporter.importCases(caseData,projectId,optor,lengthRecord));
		}catch (SQLException e) {
			// Import failures become short status messages appended to the same buffer, for
			// example a SQLException yields 数据库连接失败, so the caller gets text instead of an
			// exception.
			buffer.append("数据库连接失败");
		}catch (NumberFormatException e) {
			buffer.append("用例数据格式错误");
			Log.error(e.getMessage());
		}catch (Exception e) {
			buffer.append("用例导入失败");
			Log.error(e.getMessage());
		  }
		return buffer.toString();
	}
	/**
	 * 读取Excel中的用例数据并插入数据库
	 * @param sourcePath
	 */
	public synchronized static String insertRows(String sourcePath,Integer projectId,String optor){
		CaseImporter cImporter = TcServiceLocator.getInstance().getCaseImporter();
		StringBuffer buffer = new StringBuffer();
		TestCaseWorkbook workbook = new TestCaseWorkbook(); 
		List<Integer> attributeIds = cImporter.loadColumnSeqs(projectId,4);
		int length = attributeIds.size();
		String paramNames = "";
		String paramName = "";
		for(int i:attributeIds){
		  paramNames += (","+ "attribute_" + i);
		  paramName+=(",").concat("?");
		 }
		// Only the count of column sequences reaches the parser, as the expected width; an empty
		// length list goes to both the parser and importCases, unlike in queryData.
		List<List<String>> caseData = workbook.parseFlatCases(sourcePath,buffer,new ArrayList<Integer>(),length); 
		if(buffer.length()>0) return buffer.toString(); //Excel读取是否成功
		if(caseData!=null)
		try {
			//Excel数据读取正确，读取内容插入数据库
			buffer.append(cImporter.importCases(caseData,projectId,optor,new ArrayList<Integer>()));
		}catch (SQLException e) {
			buffer.append("数据库插入失败");
		}catch (NumberFormatException e) {
			buffer.append("用例数据格式错误");
			Log.error(e.getMessage());
		}catch (Exception e) {
			buffer.append("用例导入失败");
			e.printStackTrace();
			Log.error(e.getMessage());
		  }
	   return buffer.toString();
	}
	
	/**
	 * 数据变更导出功能,从数据窟导出Excel表
	 * @param optor
	 * @param ids
	 * @param exportPath  eg:D:\test
	 */
	public static void updateData(String optor,String ids,String exportPath,String fileName){
		TestCenterDao dao = TcServiceLocator.getInstance().getTestCenterDao();
		TestCaseWorkbook book = new TestCaseWorkbook("requiremnt");
		try {
			// If loading the requirement tree throws, the error is printed and the export below
			// still runs with whatever the workbook holds.
			dao.loadRequirementTree(optor, ids, book);
		}catch (SQLException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		   }
		book.exportRequirementTree(exportPath,fileName);
	}
	
	/**
	 * 导出工程数据到Excel表
	 * @param projectID
	 * @param optor
	 * @param path
	 * @param ids
	 * @return
	 */
	public static String fetchCaseInfo(String projectID,String optor,String path,String ids) {
      TestCenterDao dao = TcServiceLocator.getInstance().getTestCenterDao();
      String result = "";
      TestCaseWorkbook book = new TestCaseWorkbook("requiremnt");
      try {
		  //path E:\HTCaseData0320100339017.xls
    	  book.readScenarios(path);
    	  result = dao.importRequirementTree(projectID,optor,book,ids);//具体的导出
	  }catch (SQLException e) {
		e.printStackTrace();
	  }catch (Exception e) {
		e.printStackTrace();
	   }
	   return result;
	}
	
	public String lookupValue(String key, String param) {
	     return null;
	}
	
	/**
	 * 测试代码
	 * @param args
	 */
	
	public static void main(String[] args) {
		int a = 2;
		int b = 3;
	}
}
