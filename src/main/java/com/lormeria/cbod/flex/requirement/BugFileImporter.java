/*
 * Imports bug rows from an .xls workbook into the database. importBug joins the path and file
 * name, fetches a map from user name to id, and hands both to parseBugRows. parseBugRows turns
 * each sheet row into a JSONObject of bug fields. The resulting list goes to importBugs with the
 * project id and the importing user name. Failures do not propagate: importBug reports them
 * through flag and errorInfo in the returned object.
 */
package com.lormeria.cbod.flex.requirement;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.flex.api.BugTableService;
import com.lormeria.cbod.flex.api.QueryService;
import com.lormeria.cbod.flex.api.UserTableDao;
import com.lormeria.cbod.flex.factory.DataLookups;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.KeyLookupService;

public class BugFileImporter extends ScriptFileHelper implements KeyLookupService {
	private UserTableDao workflowDao = DataLookups.getInstance().getUserTableDao();
	private BugTableService bugTableDao = DataLookups.getInstance().getBugTableService();
	private QueryService bugImportDao = DataServices.getInstance().getStatisticsDao();

	/*
	 * 导入本地缺陷数据到数据库
	 * 参数：path: 存放文件所在路径  fileName : 存放对应文件名称  language: 国际化配置文件
	 */
	public JSONObject importBug(JSONObject parameter,String language){
		JSONObject returnMessage=new JSONObject();
		
		returnMessage.put("flag",true);	
		
		String path = parameter.getString("path");
		
		String fileName = parameter.getString("fileName");
		
		Integer projectId = parameter.getInt("projectId");
		
		Integer workflow = parameter.getInt("workflow");
		
		String userName = parameter.getString("userName");
		
		try {
			
			//获取用户名到用户id的映射关系  类型的是用户名或者是用户id 
			Map nameToIdMap=workflowDao.getUserNameIdMap(-1);
			// With path "d:" and fileName "defect1.xls", as in main, the file read is
			// "d:/defect1.xls".
			List bugRowsList =parseBugRows(nameToIdMap, path.concat("/").concat(fileName),projectId,workflow,language);
			//测试用代码
			for(int i = 0; i < bugRowsList.size(); i++) {
				JSONObject obj = (JSONObject) bugRowsList.get(i);
				System.out.println(obj.get("bug_text_table_remark") + "  " + obj.get("bug_table_id"));
			}
			//导入本地数据到数据库
			bugImportDao.importBugs(bugRowsList, projectId, userName);

		} catch (IOException e) {
			// A missing or unreadable file raises an IOException, FileNotFoundException included,
			// and gets the fixed errorInfo text. Other failures, such as an unknown user name,
			// pass on their own message.
			Log.error(e.getMessage());
		    returnMessage.put("flag",false);
		    returnMessage.put("errorInfo","create file fail");
		}  catch (Exception e) {
			Log.error(e.getMessage());
			returnMessage.put("flag",false);
			returnMessage.put("errorInfo",e.getMessage());
		} 
		return returnMessage;
	}

	private List parseBugRows(Map NameToIdMap,String importedFileName,Integer projectId,Integer workflow,String language) throws Exception {
		List rows = new ArrayList();
		
		InputStream inp = null;
		try {
			inp = new FileInputStream(importedFileName);
			HSSFSheet sheet;
			HSSFWorkbook workbook = new HSSFWorkbook(inp);
			sheet = workbook.getSheetAt(0); // 获取第一个Sheet的内容
			if (sheet == null) {
				return null;
			}
			// Row 0 is skipped as a header. Reading stops at the first row the sheet returns as
			// null, so a blank gap ends the import.
			int i = 1;
			int operationId = 0;

			for (HSSFRow row = sheet.getRow(i); row != null; row = sheet.getRow(++i)) { // 行  从第2行开始读取

				JSONObject bugMessage = new JSONObject();
				
				String reporterStr="";
				// Column 4 holds the reporter name, which must be a key of the map. One unknown
				// name aborts the whole file, so importBugs is never reached and no rows are
				// imported.
				if(!NameToIdMap.containsKey((reporterStr=getSheetCellText(sheet, i, 4)))){
					throw new Exception("\u7528\u6237"+"\""+reporterStr+"\""+"\u4e0d\u5b58\u5728\uff01");
				}else
				{
					bugMessage.put("projectId", projectId);
					bugMessage.put("userId", NameToIdMap.get(reporterStr));
					bugMessage.put("userName", reporterStr);
				}
				String userStr="";
				// Column 0 holds the handler name. It is checked before the summary, so an unknown
				// name fails even on a row that would otherwise be skipped.
				if(!NameToIdMap.containsKey((userStr=getSheetCellText(sheet, i, 0)))){
					throw new Exception("\u7528\u6237"+"\""+userStr+"\""+"\u4e0d\u5b58\u5728\uff01");
				}
				
				bugMessage.put("workflow", workflow);
				
				String summary=getSheetCellText(sheet, i, 1);
				
				// Rows with an empty summary in column 1 are dropped without error.
				if(summary.equals(""))
				{
					continue;
				}
				
				bugMessage.put("bug_table_alias", summary);
				bugMessage.put("bug_table_summary", summary);
				bugMessage.put("bug_text_table_additional_information","");
				//bug基本字段未加入文件中
				bugMessage.put("bug_table_category",0);
				
				// Imported bugs get the fixed defaults below and a translated category label,
				// because the sheet carries no category, severity or priority.
				String temp=LanguageBundle.translate("bugFileServiceImpl.notClassly", language);
				
				bugMessage.put("category",temp);
				bugMessage.put("fk_case_id",0);
				bugMessage.put("bug_table_reproducibility",1);
				bugMessage.put("bug_table_severity",1);
				bugMessage.put("bug_table_priority",1);
				bugMessage.put("bug_table_deadline","");
				bugMessage.put("profile",0);
				// The handler id comes from the name validated in column 0; the description and
				// remark come from columns 3 and 6.
				bugMessage.put("bug_table_handler_id",NameToIdMap.get(userStr));
				bugMessage.put("bug_table_cc_id",operationId);
				bugMessage.put("bug_text_table_description",getSheetCellText(sheet, i, 3));
				bugMessage.put("bug_text_table_remark",getSheetCellText(sheet, i, 6));
				bugMessage.put("bug_table_summary",summary);
				bugMessage.put("bugfiletableId","[]");
				bugMessage.put("customfield","[]");
				
				rows.add(bugMessage);
			}
		} catch (FileNotFoundException e) {
			Log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.error(e.getMessage());
			throw e;
		} finally {
			// The stream is closed on every path, including the early null return and any thrown
			// exception.
			if (inp != null) {
				inp.close();
			}
		}
		return rows;
	}
	public static void main(String args[])
	{
		JSONObject param=new JSONObject();
		param.put("path", "d:");
		param.put("fileName","defect1.xls");
		param.put("projectId", 2);
		param.put("workflow", 2);
		param.put("userName","bob");
		BugFileImporter instance=new BugFileImporter();
        instance.importBug(param, "zh_CN");
	}
}
