/*
 * Moves requirement trees between the project database and files: it exports them to an .xls sheet
 * or a merged Word document, and imports them from .xls sheets, from a module-configured sheet
 * layout, from caller-chosen column indexes, or from a .doc split by its table of contents. Most
 * imports turn rows into ResultNode trees and match each node against existing siblings by name.
 * New nodes get a 3-digit-per-level tier and a start row, and a block of ids is reserved for them.
 * They are numbered depth-first, with the parent id carried in endRow, and the flattened list goes
 * to the DAO. Results return as a JSONObject whose flag is false, with errorInfo set, on failure.
 */
package com.lormeria.cbod.flex.requirement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.testcenter.excel.ResultNode;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.FileUtils;
import com.lormeria.cbod.flex.api.RequirementDao;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.PrintService;
import com.lormeria.cbod.flex.service.ReportService;
import com.lormeria.cbod.flex.word.WordConverter;
import com.lormeria.cbod.flex.word.WordDocumentHelper;
import com.lormeria.cbod.flex.word.model.AttachmentContext;
import com.lormeria.cbod.rptdata.ChartData;

/**
 * Keeps no per-call state beyond the DAO, Word helper and report service fields, so each public
 * method builds its own JSON result from the parameters it is given.
 */
public class RequirementFileHandler extends ScriptFileHelper implements PrintService {
	
	/**
	 * DAO behind every requirement query and save in this class, taken once from the DataServices
	 * singleton when the handler is created.
	 */
	RequirementDao requirementDao = DataServices.getInstance().getDeviceDao();
	
	/**
	 * Shared Word helper used to split .doc imports and to read a file's first paragraph; the Word
	 * export methods create their own WordDocumentHelper and quit it themselves.
	 */
	WordDocumentHelper wordHelper = new WordDocumentHelper();

	/**
	 * Report service, used only to load the sheet layout (ChartData) for module imports.
	 */
	private ReportService caseService = ServiceRegistry.getInstance().getReportService();
	
    /**
     * log4j logger for this class; the Log calls elsewhere go through org.jfree.util.Log, a
     * separate static logger.
     */
    Logger logger = Logger.getLogger(RequirementFileHandler.class);
	//生成文件
	
	public JSONObject exportRequirements(JSONObject param, String lang){
		
		// The result starts as success and any of the catch blocks flips it to false with a
		// generic errorInfo; on success it carries timeFolder and fileName, so the caller finds
		// the workbook at path/timeFolder/fileName.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		// 生成文件************************
		String tier = param.getString("tier");
		Integer projectId = param.getInt("projectId");
		// One unique millisecond value names both the output subfolder and the file, so a value V
		// gives folder V and file Requirement_V.xls.
		String timeFolder = CommonUtils.nextUniqueMillis().toString();
		String fileName = new StringBuilder("Requirement_").append(timeFolder).append(".xls").toString();
		String path = param.getString("path");
		// timeFolder is put into the result before any work, so the caller gets it even when the
		// export fails.
		json.put("timeFolder", timeFolder);
		
		// Each detail entry describes one column: flag > 0 marks a custom property column whose id
		// is a property id, otherwise id is a built-in field code handled in writeRequirementRow;
		// abName is the header text for that column.
		JSONArray array = param.getJSONArray("detail");
		try {
			
			List<Integer> property_id = new ArrayList<Integer>();
			List<Integer> notExport = new ArrayList<Integer>();
			List<String> property_name = new ArrayList<String>();
			List<String> notExport_name = new ArrayList<String>();
			for (int i = 0; i < array.size(); i++) {
				JSONObject obj = array.getJSONObject(i);
				if (obj.getInt("flag") > 0) {
					property_id.add(obj.getInt("id"));
					property_name.add(obj.getString("abName"));
				}else{
					notExport.add(obj.getInt("id"));
					notExport_name.add(obj.getString("abName"));
				}
			}
			// Requirements are loaded for the tier using the ancestor prefix from buildTierPrefix,
			// then the chosen property values are attached to each node before anything is
			// written.
			String startTeir = buildTierPrefix(tier, projectId);
			
			List<ResultNode> reqList = requirementDao.listRequirementsByTier(tier, projectId, startTeir);
			sortRequirementsByTier(reqList);
			requirementDao.loadPropertyValues(property_id, reqList, projectId);
			
			
			// The timestamp folder must exist before the workbook is written into path/timeFolder.
			FileUtils.createDirectory(path, timeFolder);
			fileName = writeRequirementWorkbook(reqList, path.concat("/").concat(timeFolder),
					fileName, notExport ,notExport_name,property_id, property_name, projectId,lang);
			
			json.put("fileName",fileName);
			return json;
			
		} catch (SQLException e) {
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		} catch (IOException e) {
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}catch (Exception e){
			e.printStackTrace();
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}
		return json;
	}
	
	/**
	 * 生成需求文件
	 * @param reqList 需求对象树列表
	 * @param path 导出的文件路径
	 * @param flag 导出属性列表
	 * @return 文件名
	 * @throws IOException
	 */
	public String writeRequirementWorkbook(List<ResultNode> reqList ,String path,String fileName ,List<Integer> notExport, List<String> notExport_name,List<Integer> flag,
			List<String> property_name,Integer projectId,String lang) throws IOException{
		
		// Builds one sheet: row 0 holds the headers, built-in columns first and property columns
		// after, in the same order writeRequirementRow fills the cells of each data row.
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		//设置列宽
		for(int i = 0 ;i < 12 ; ++i){
			// Width is counted in 1/256ths of a character, so 6000 gives each of the first 12
			// columns room for about 23 characters.
			sheet.setColumnWidth(i, 6000);
		}
		
		FileOutputStream os = null;
		HSSFRow row = null;
		int index = 0;
		//表头
		row = sheet.createRow(index);
		// index serves as the header column counter here; writeRequirementRows later overwrites it
		// with the next free row.
		for (String name : notExport_name) row.createCell(index++).setCellValue(new HSSFRichTextString(name));
		for (String name : property_name) row.createCell(index++).setCellValue(new HSSFRichTextString(name));
		
		// The localised label arrays are built once per export, so each row can turn stored
		// priority and status indexes into text without new lookups.
		String[] priorityNames = getPriorityNames(lang);
		String[] statusNames = getStatusNames(lang);

		//导出
		index = writeRequirementRows(reqList, 1, sheet , notExport, flag, projectId,priorityNames,statusNames);
		
		try {
			
			// Written to path/fileName, where the caller has already appended the timestamp folder
			// to path; finally closes the stream even when the write fails, and the exception is
			// rethrown to the caller.
			os = new FileOutputStream(path.concat("/").concat(fileName));
			workbook.write(os);
			os.flush();
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			if (os != null) {os.close();}
		}
		return fileName;
	}
	
	/** 
	 * 参数说明：
	 * reqList:导出的需求列表数据
	 * index:插入数据的行
	 * sheet:导出在哪个表下
	 * flag:导出的属性列表
	 * projectId:导出的需求所在工程
	 */
	private int writeRequirementRows(List<ResultNode> reqList, int index, HSSFSheet sheet ,List<Integer> notExport, List<Integer> flag,Integer projectId, 
			String[] priorityNames, String[] statusNames) {
		// Writes the tree in pre-order from row index and returns the next free row; e.g. a root
		// with two leaf children starting at row 1 fills rows 1, 2 and 3 and returns 4. A null
		// list writes nothing and returns index unchanged.
		if (reqList == null) return index;

		for (ResultNode node : reqList) {
			//往excel中插入需求数据
			index = writeRequirementRow(node , index , sheet , projectId, notExport, flag, priorityNames, statusNames);

			//递归插入子树
			if(node.getChildren() != null && node.getChildren().size() > 0){
				logger.debug(
						new StringBuilder().append(".....reqName:").append(node.getUniqueKey())
							.append(".......tier:").append(node.getSheetName()).toString());
				// Children are written straight after their parent, and the returned index carries
				// on, so siblings and subtrees never overwrite each other's rows.
				index = writeRequirementRows(node.getChildren(),
						index, sheet , notExport, flag, projectId,priorityNames, statusNames);
			}
		}
		return index;
	}
	
	
	/***
	 * 参数说明：
	 * flag:导出的属性列表
	 * index:插入数据的行
	 * sheet:导出在哪个表下
	 * projectId:导出的需求所在工程
	 * node:将该需求信息写入excel表格
	 */
	private int writeRequirementRow(ResultNode node, int index , HSSFSheet sheet ,
			Integer projectId, List<Integer> notExport, List<Integer> flag, String[] priorityNames, String[] statusNames){
		
		// Creates exactly one row at index and returns index + 1; cells follow the order of
		// notExport, then flag, matching the headers written by writeRequirementWorkbook.
		HSSFRow row = null;
		row = sheet.createRow(index++); 
		 // 写入单元格
		
        int idx = 0;
        String cellValue="";
        // Codes pick built-in fields: 1 content (the path), 2 unique key (the name), 3 priority
        // index, 4 status index, 5 buffered remark text, 6 title, 7 message (the creator on
        // import), 8 creation time, 9 line number.
        for (Integer f : notExport) {
            switch (f.intValue()) {
            case 1: cellValue = node.getContent(); break;
            case 2: cellValue = node.getUniqueKey(); break;
            // Priority is stored as an index into the localised names; an index of 3 or more,
            // which indexOfPriority returns for unknown text, becomes an empty cell.
            case 3: cellValue = node.getFailCount() < priorityNames.length ? priorityNames[node.getFailCount()] : ""; break;
            // Status works the same way against the eight status names, so a stored value of 8 or
            // higher prints as an empty cell.
            case 4: cellValue = node.getDuration() < statusNames.length ? statusNames[node.getDuration()] : ""; break;
            case 5: cellValue = node.getBufferedText(); break;
            case 6: cellValue = node.getTitle(); break;
            case 7: cellValue = node.getMessage(); break;
            case 8: cellValue = CommonUtils.formatDateTime(node.getCreatedAt()); break;
            case 9: cellValue = String.valueOf(node.getLineNo()); break;
            default: break;
            }
        	row.createCell(idx++).setCellValue(new HSSFRichTextString(cellValue));
        }
        
        // 属性的行
        if (node.getStepsById() != null) {
            for (Integer fi : flag) {
                row.createCell(idx++).setCellValue(
                		new HSSFRichTextString((String)node.getStepsById().get(fi)));
            }
        }
		
		return index;
	}
	
	
	
	//导出文件方法
	/**
	 * 导出word
	 * @param param
	 * @return
	 */
	public JSONObject exportCurrentWordRequirements(JSONObject param){
		
		// Merges the Word files of every requirement under the tier into one document and returns
		// that document's absolute path; the WordDocumentHelper is quit in finally on every path
		// out.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		
		String tier = param.getString("tier");
		Integer projectId = param.getInt("projectId");
		String timeFolder = CommonUtils.nextUniqueMillis().toString();
		String path = param.getString("path");
		WordDocumentHelper wordTool = new WordDocumentHelper();
		json.put("timeFolder", timeFolder);
		
		try {
			String tmpFields = "";
			Integer s_id = null;
			String fieldsStr = "";
			
			if (tmpFields.length() > 1) {
				
				List<String> fieldIds = requirementDao.findFieldIds(projectId
						, s_id , tmpFields.substring(1));
				String out_1 = "";
				for (int i = 0; i < fieldIds.size(); i++) {
					out_1 = out_1 + "," + fieldIds.get(i);
					fieldsStr = fieldsStr + ",value" + fieldIds.get(i);
				}
			}
			
			String startTeir = buildTierPrefix(tier, projectId);
			// Here each node's name is used as the path of that requirement's Word file.
			List<ResultNode> reqList = requirementDao.listWordRequirementsByTier(tier, projectId, startTeir);
			sortRequirementsByTier(reqList);
			FileUtils.createDirectory(path, timeFolder);
			String fileName = path.concat("/").concat(timeFolder);
			String reqFields = null;
			if (fieldsStr.length() > 1) {
				reqFields = fieldsStr.substring(1);
			}
			// The first requirement's file decides the working directory; an empty list throws at
			// this call and ends in the generic catch.
			String dir = reqList.get(0).getName();
			File f = new File(dir);
			f = f.getParentFile();
			// An empty directory means there is no Word content, which is reported as a failure
			// before anything is merged.
			if (f.list().length == 0) {
				Log.error("没有word信息");
				json.put("flag", false);
				json.put("errorInfo", "create file fail");
				return json;
			}
			// The first name File.list returns is taken as the target document, and every other
			// requirement file is appended into it.
			String fullPath = f.getAbsolutePath().concat(File.separator).concat(f.list()[0]);
			// The returned fileName is the merged target's path.
			deleteStaleFiles(reqList, fullPath, wordTool);
			json.put("fileName",fullPath);
			return json;
		} catch (SQLException e) {
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}catch (Exception e){
			e.printStackTrace();
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}finally{
			wordTool.quitWord();
		}
		return json;
	}
	
	/**
	 * 递归 遍历Word对象并删除用到的临时文件 
	 * @param reqList
	 * @param fullPath
	 * @param wordTool
	 */
	private void deleteStaleFiles(List<ResultNode> reqList, String fullPath,
			WordDocumentHelper wordTool) {
		// Walks the tree in pre-order, appending each node's Word file into fullPath and then
		// deleting that file, so the merged document follows tree order.
		for (int i = 0; i < reqList.size(); i++) {
			ResultNode req = reqList.get(i);
			// A node with no file name is skipped together with its whole subtree, because
			// continue also bypasses the recursion below.
			if (req.getName() == null || req.getName().equals("")) {
				continue;
			}
			// The target file is never appended to itself or deleted.
			if (!fullPath.equals(req.getName())) {
				wordTool.appendDocument(fullPath,req.getName());
				new File(req.getName()).delete();
			}
			if (req.getChildren() != null) {
				deleteStaleFiles(req.getChildren(),fullPath, wordTool);
			}
		}
	}

	/**
	 * 根据tier的各级前缀查询起始tier
	 * @param tier
	 * @param projectId
	 * @return
	 * @throws SQLException 
	 */
	private String buildTierPrefix(String tier, Integer projectId) throws SQLException {
		// Tiers are built from 3-character segments, so a tier's proper prefixes are its
		// ancestors; e.g. 001002003 yields 001 and 001002 (i = 3 stops because 9 is not less than
		// 9), and the DAO picks the start tier from those.
		String startTier = null;
		// A tier of 3 characters or fewer has no ancestors, so no query runs and the prefix is
		// empty.
		if (tier.length() > 3) {
			List<String> tmpList = new ArrayList<String>();
			for (int i = 1, len = tier.length(); i * 3 < len; ++i) {
				tmpList.add(tier.substring(0, i * 3));
			}
			startTier = requirementDao.findStartTier(tmpList, projectId);
		}
		// Callers always get a non-null string, empty when nothing was found.
		if (startTier == null) {
			startTier = "";
		}
		return startTier;
	}
	
	/**
	 * 逐个比较需求的startRow,列表本身不会被改变
	 * @param tmpList
	 */
	private void sortRequirementsByTier(List<ResultNode> tmpList){
		if (tmpList == null || tmpList.size() < 2) return;
		
		List<ResultNode> reqList = new ArrayList<ResultNode>(tmpList.size());
		reqList.add(tmpList.get(0));
		for (int i = 1; i < tmpList.size(); ++i) {
			ResultNode node = tmpList.get(i);
			for (int j = 0; j < reqList.size(); ++j) {
				ResultNode node_inner = tmpList.get(j);
				int node_startRow = node.getStartRow().intValue();
				int node_inner_startrow = node_inner.getStartRow().intValue();
				
			}
		}
		
	}
	//导入文件方法
	/**
	 * 导入excel文件
	 * @param param
	 * @return
	 */
	public JSONObject importRequirements(JSONObject param , String lang){
		
		// Runs the .xls import: read rows, reject bad names, nest rows by name and directory,
		// match them against existing requirements, number the new ones, then save. Any check that
		// fails before the save returns early with flag false.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		String userName = param.getString("userName");
		
        ArrayList<String[]> err_requirements_properties = new ArrayList<String[]>();
		
		try {
			
			List<ResultNode> reqList = null;
			if (fileName.endsWith(".xls")) {
				// Excel表头数据
                Map columnNames_dic = requirementDao.getPropertyIdsByName(projectId, 2, 1);
                
                String startTeir = "";
                StringBuffer error_line = new StringBuffer();
                // columnNames_dic maps property header text to property ids for custom columns;
                // err_requirements_properties receives the id and value pairs of the first row
                // that has properties and is passed on to the save.
                reqList = readWorkbookSheets(path.concat("/").concat(fileName), columnNames_dic, err_requirements_properties,
                		error_line , lang);
                
                // Row errors arrive as ",2,5", so dropping the first comma and bracketing gives
                // the message "[2,5]".
                String error_row = error_line.toString();
                if (error_row.length() > 0) {
                	json.put("flag", false);
					json.put("errorInfo","[".concat(error_row.substring(1)).concat("]"));
    				return json;
                }
                
                // Both merge steps return an empty string on success and rebuild reqList in place;
                // a non-empty result is the error text sent back as errorInfo.
                error_row = mergeDuplicateRequirements(reqList);
                if ( error_row.length() > 0 ) {
                	json.put("flag", false);
					json.put("errorInfo",error_row);
    				return json;
                }
                error_row = mergeDirectoryTree(reqList);
                if ( error_row.length() > 0 ) {
                	json.put("flag", false);
					json.put("errorInfo",error_row);
    				return json;
                }
			}
			
			// The project's top-level requirements (parent 0) are the siblings every imported root
			// is matched against.
			List<ResultNode> curList = requirementDao.listChildRequirements(projectId, 0);
			String startTeir = "";
			for (ResultNode node : reqList) {
				// Matching must run before assignChildRequirements, because a matched root
				// supplies the line number used to load its existing children.
				linkRequirementParent(curList, node, startTeir);
				assignChildRequirements(node, projectId);
				
				Log.debug(
						new StringBuilder().append("..path:").append(node.getContent())
							.append("..reqName:").append(node.getUniqueKey())
							.append("..tier：").append(node.getSheetName()).toString());
			}
			
			// Only nodes still flagged success, i.e. not matched to an existing requirement, are
			// counted, so ids are reserved just for new rows.
			int total = countRequirements(reqList , 0);
			// The returned value is used as the first id of the reserved block and is incremented
			// once for each new node.
			int lineNo = DaoFactoryImpl.getInstance().getTableNames()
					.allocateIds("requirement", total , projectId);
			List<ResultNode> allList = new ArrayList<ResultNode>();
			for (ResultNode node : reqList) {
				if (node.isSuccess()) {
					// New roots take the next id and endRow 0, which marks them as top level;
					// matched roots keep the id copied from the database.
					node.setLineNo(lineNo++);
					node.setEndRow(0);
				}
				allList.add(node);
				// Children are numbered depth-first right after their root, e.g. with a block
				// starting at 100, new root A with new children B and C gives A=100, B=101, C=102.
				lineNo = assignChildIds(node, lineNo, node.getLineNo(),allList);
			}

			requirementDao.saveImportedRequirements(allList, projectId, userName,
					CommonUtils.nowTimestamp(), err_requirements_properties);
			
			json.put("flag", true);
			json.put("errorInfo", "");
			return json;
			
		} catch (SQLException e) {
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		} catch (IOException e) {
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}catch (Exception e){
			e.printStackTrace();
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}
		return json;
	}
	
	/**
	 * 导入word文件
	 * @param param
	 * @return
	 */
	public JSONObject importWordRequirements(JSONObject param , String lang , AttachmentContext context){
		
		// Imports a .doc file. The table of contents sets the progress total, and the document is
		// split into a requirement tree plus temporary files. The tree then goes through the same
		// matching and numbering as the Excel import, and finally deletes the temporary files.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		
		String path = param.getString("path");
		String realPath = param.getString("realPath");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		String userName = param.getString("userName");
		
		List<File> tmpFiles = new ArrayList<File>();
		try {
			
			List<ResultNode> reqList = null;
			int levels = 0;
			WordConverter wordTransf = new WordConverter();
			// The entry count also becomes the progress context's total, with progress reset to 0.
			int tocCpunt= wordTransf.countTableOfContents(path.concat("/").concat(fileName));
			
			context.setStatusText(LanguageBundle.translate("requirement.import.checkLink" , lang));
			context.setProgress(0);
			context.setTotal(tocCpunt);
			
			// A count of zero is rejected as a format error before any splitting.
			if (tocCpunt == 0) {
				json.put("flag", false);
				json.put("errorInfo", LanguageBundle.translate("File_content_format_is_wrong", lang) + "!");
				logger.info("该需求文件没有目录！");
				return json;
			}
			
			// Only the .doc extension is split; anything else leaves reqList null and is answered
			// with create_file_fail below.
			if (fileName.endsWith(".doc")) {
				logger.info("开始拆分word");
				// Files the helper places in tmpFiles are deleted in finally, even when a later
				// step throws.
				reqList = wordHelper.convertWithTasks(path.concat("/").concat(fileName) , 10
						, context , tmpFiles);
				logger.info("结束拆分");
			}
			
			if (reqList == null) {
				json.put("flag", false);
				json.put("errorInfo", LanguageBundle.translate("create_file_fail", lang));
				return json;
			}
			
			List<ResultNode> curList = requirementDao.listChildRequirements(projectId, 0);
			
			String startTeir = "";
			for (ResultNode node : reqList) {
				linkRequirementParent(curList, node, startTeir);
				assignChildRequirements(node, projectId);
				
				Log.debug(
						new StringBuilder().append("..path:").append(node.getContent())
							.append("..reqName:").append(node.getUniqueKey())
							.append("..tier：").append(node.getSheetName()).toString());
			}
			
			// Unlike the Excel path, the count starts at tocCpunt rather than 0, so the reserved
			// block is larger than the number of new nodes by the table-of-contents entry count.
			int total = countRequirements(reqList , tocCpunt);
			int lineNo = DaoFactoryImpl.getInstance().getTableNames()
					.allocateIds("requirement", total , projectId);
			List<ResultNode> allList = new ArrayList<ResultNode>();
			for (ResultNode node : reqList) {
				if (node.isSuccess()) {
					node.setLineNo(lineNo++);
					node.setEndRow(0);
				}
				allList.add(node);
				lineNo = assignChildIds(node, lineNo, node.getLineNo(),allList);
			}
			
			// The Word save also receives realPath, the progress context and the language.
			requirementDao.saveWordRequirements(allList, projectId, userName,
					CommonUtils.nowTimestamp(), realPath ,context, lang);
			
			json.put("flag", true);
			json.put("errorInfo", "");

		} catch (SQLException e) {
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}catch (Exception e){
			e.printStackTrace();
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}finally{
			for (File f : tmpFiles) {
				f.delete();
			}
		}
		logger.debug("End of import word");
		return json;
	}
	
	//更新文件方法
	/**
	 * 导出后再导入word
	 * @param param
	 * @return
	 */
	public JSONObject updateWordRequirement(JSONObject param, String lang){
		
		// Replaces a requirement's stored Word file with an edited one, accepted only when the
		// file's first paragraph equals the requirement's name.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		// The tier comes from the "iter" key, unlike the "tier" key read by the export methods.
		String tier = param.getString("iter");
		
		WordConverter wordTool = new WordConverter();
		
		try {
			
			ResultNode node = requirementDao.findByTier(tier, projectId);
			//比较是否是同名的Word文件
			if (!wordHelper.readFirstParagraph(fileName).equals(node.getUniqueKey())) {
				json.put("flag", false);
				json.put("errorInfo", "create file fail");
			}else{
				// After the file record is updated, the document is also converted to HTML under
				// path for the requirement's line number.
				requirementDao.updateWordFile(tier, projectId ,fileName);
				json.put("flag", true);
				json.put("errorInfo", "");
				wordTool.convertToHtml(new File(fileName), projectId, node.getLineNo(),
						path ,null, lang);
			}
			
		} catch (SQLException e) {
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}catch (Exception e){
			e.printStackTrace();
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}
		
		// quitWord sits after the try, and since no catch rethrows, it runs on both success and
		// failure.
		wordTool.quitWord();
		System.out.println("结束");
		return json;
	}
	
	/**
	 * 与已有需求匹配; 新增的需求则分配startRow和tier
	 * @param curList 同级的已有需求列表
	 * @param node 要处理的需求对象
	 */
	private void linkRequirementParent(List<ResultNode> curList, ResultNode node,
			String startTeir) {
		// Matching is by unique key among the given siblings. A match copies line number, tier and
		// start row from the database node, adds its success count, and clears success so the node
		// is treated as existing.
		if (curList != null) {
			for (Object obj : curList) {
				ResultNode curNode = (ResultNode) obj;
				//当前需求已存在
				if (curNode.getUniqueKey().equals(node.getUniqueKey())) {
					node.setLineNo(curNode.getLineNo());
					node.setSheetName(curNode.getSheetName());
					node.setStartRow(curNode.getStartRow());
					node.addSuccess(curNode.getSuccessCount());
					node.setSuccess(false);
					break;
				}
			}
		} else {
			// With no siblings a local list stands in, so the node is compared against nothing
			// and, if new, gets start row 1.
			curList = new ArrayList<ResultNode>();
		}
		// A new node is placed after the last sibling in the list, e.g. a last start row of 4
		// gives 5, and takes the first free tier under startTeir.
		if (node.isSuccess()) {
			if (curList.size() > 0) {
				node.setStartRow(Integer.valueOf(curList.get(curList.size() - 1).getStartRow().intValue() + 1));
			} else {
				node.setStartRow(Integer.valueOf(1));
			}
			node.setSheetName(nextUniqueDirName(curList, startTeir));
			// Adding it to curList lets later siblings in the same import see its start row and
			// tier, so two new siblings never get the same tier.
			curList.add(node);
		}
	}
	
	/**
	 * 为所有节点树设置id
	 * @param req 要设置id的需求对象
	 * @param tmpLineNo
	 * @param parentLineNo
	 * @param all
	 * @return
	 */
	private int assignChildIds(ResultNode req, int tmpLineNo, int parentLineNo,
			List<ResultNode> all) {
		// Numbers the subtree depth-first from tmpLineNo and returns the next unused id; every
		// child, new or existing, is appended to all right after its parent's earlier entries.
		List<ResultNode> children = req.getChildren();
		if (children == null) {
			return tmpLineNo;
		}
		for (ResultNode curNode : children) {
			if (curNode.isSuccess()) {
				// Only new children take an id, and the parent's success count grows by one for
				// each of them.
				curNode.setLineNo(tmpLineNo++);
				req.addSuccess(1);
			}
			// endRow holds the parent's id, so the save can link each child to its parent.
			curNode.setEndRow(parentLineNo);
			all.add(curNode);
			// A matched child keeps its database id, which its own children then receive as their
			// parent id.
			tmpLineNo = assignChildIds(curNode, tmpLineNo, curNode.getLineNo(), all);
		}
		return tmpLineNo;
	}
	
	/**
	 * 返回唯一的tier
	 * @param requirements
	 * @param parentTier
	 * @return
	 */
	private String nextUniqueDirName(List<ResultNode> requirements,
			String parentTier) {
		// Tries parentTier plus a counter padded to three digits, starting at 1, and returns the
		// first one no sibling uses; e.g. parent 001 with siblings 001001 and 001002 gives 001003.
		// From 1000 on, the counter is appended unpadded.
		String startTier = null;
		boolean isFind = false;
		int num = 1;
		while (!isFind) {
			if (num < 10) {
				startTier = parentTier.concat("00").concat(new StringBuilder().append(num).toString());
			} else if (num < 100) {
				startTier = parentTier.concat("0").concat(new StringBuilder().append(num).toString());
			} else {
				startTier = parentTier.concat(new StringBuilder().append(num).toString());
			}

			boolean isExist = false;
			//判断是否有相同的tier,如果有则加1
			for (int i = 0; i < requirements.size(); ++i) {
				if (startTier.equals(requirements.get(i).getSheetName())) {
					isExist = true;
					num = num + 1;
					break;
				}
			}
			if (!isExist)// 没有重复的
				isFind = true;
		}
		return startTier;
	}

	/**
	 * 计算reqList下需求的数量
	 * @param reqList
	 * @param lines
	 * @return
	 */
	private int countRequirements(List<ResultNode> reqList, int lines) {
		// Adds one to lines for every node still flagged success anywhere in the tree and returns
		// the total; a null child list adds nothing, which ends the recursion at leaves.
		if (reqList != null) {
			for (ResultNode node : reqList) {
				if (node.isSuccess()) {
					++lines;
				}
				lines = countRequirements(node.getChildren() , lines);
			}
			return lines;
		}
		return lines;
	}

	/**
	 * 递归处理子需求: 与已存在的子需求匹配或分配新的tier
	 * @param req
	 * @param projectId
	 */
	private void assignChildRequirements(ResultNode req, Integer projectId)
			throws SQLException {
		// Existing children are loaded only when req was matched to a database node (success
		// cleared), using its line number as the parent id; a new req's children are all new, so
		// they start against an empty list.
		List<ResultNode> curList = null;
		if (!req.isSuccess()) {
			curList = requirementDao.listChildRequirements(projectId, req.getLineNo());
		}
		List<ResultNode> children = req.getChildren();
		if (children != null) {
			if (curList == null) {
				curList = new ArrayList<ResultNode>(children.size());
			}
			for (ResultNode node : children) {
				// Children take the parent's tier as prefix, e.g. a parent at 002 gives new
				// children 002001, 002002 and so on.
				linkRequirementParent(curList, node, req.getSheetName());
				assignChildRequirements(node, projectId);
				
				logger.debug(
						new StringBuilder().append("..path:").append(req.getContent())
							.append("..reqName:").append(req.getUniqueKey())
							.append("..tier：").append(req.getSheetName()).toString());
			}
			// The sibling list is emptied once the children are done and is not kept between
			// calls.
			curList.removeAll(curList);
			curList = null;
		}
	}

	/**
	 * 根据需求目录构建目录树
	 * @param reqList
	 * @return
	 */
	private String mergeDirectoryTree(List<ResultNode> reqList) {
		// Turns each row's slash-separated content into shared directory nodes keyed by their
		// cumulative path and hangs the row under the last one. For example, rows with content a/b
		// and a/c share one node a with children b and c. reqList is then replaced by the
		// top-level directory nodes.
		StringBuffer sb = new StringBuffer();
		int lines = 1;
		int error_count = 0;
		boolean error_flag = true;
		List<ResultNode> results = new ArrayList<ResultNode>();
		Map<String,ResultNode> tmpMap = new HashMap<String,ResultNode>();
		for (ResultNode req : reqList) {
			ResultNode node = null;

			//判断目录是否有重复
			String[] tmpDir = req.getContent().split("/");
			if (tmpDir != null && tmpDir.length > 0) {
				for (int i = 0; i < tmpDir.length; ++i) {
					// After an empty segment, such as the middle of a//b, the remaining segments
					// are skipped and the row is not attached, so it is absent from the rebuilt
					// list.
					if (CommonUtils.isEmpty(tmpDir[i])) {
						error_flag = false;
					} else {
						if (error_flag) {
							String pathStr = node == null ? tmpDir[i] : node.getContent().concat("/").concat(tmpDir[i]);
							if (tmpMap.containsKey(pathStr)) {
								node = tmpMap.get(pathStr);
							} else {
								ResultNode tmpNode = new ResultNode();
								tmpNode.setUniqueKey(tmpDir[i]);
								if (i == 0) {
									tmpNode.setContent(tmpNode.getUniqueKey());
									node = tmpNode;
									results.add(node);
								} else {
									tmpNode.setContent(node.getContent().concat("/").concat(tmpNode.getUniqueKey()));
									node.addChild(tmpNode);
									node = tmpNode;
								}
								tmpMap.put(node.getContent(), node);
							}
						}
					}
				}
				if (error_flag)
					node.addChild(req);

				error_flag = true;
			}
			++lines;
			if ( error_count != 0 && error_count % 20 == 0 ) {
				break;
			}
		}

		if (!error_flag) {
			sb.deleteCharAt(sb.length() - 1);
		} else {
			// removeAll(reqList) empties the caller's own list before the new roots are added, so
			// the caller's reference sees the rebuilt tree.
			reqList.removeAll(reqList);
			reqList.addAll(results);
		}
		return sb.toString();
	}

	/**
	 * 检查需求名称, 并把需求挂到目录与之相同的需求下
	 * @param reqList
	 * @return
	 */
	private String mergeDuplicateRequirements(List<ResultNode> reqList) {
		// Validates names first: each row whose name is empty or has quote characters adds its
		// 1-based position and the separator "、" to the error text, and scanning stops at the 20th
		// such row.
		int lines = 1;
		int error_count = 0;
		StringBuffer sb = new StringBuffer();
		Map<String,ResultNode> tmpMap = new HashMap<String,ResultNode>();
		boolean error_flag = true;
		List<ResultNode> results = new ArrayList<ResultNode>();
		for (ResultNode node : reqList) {
			if (isBlankText(node.getUniqueKey())) {
				if (error_flag)
					error_flag = false;

				sb.append(lines).append("、");
				if ( ++error_count != 0 && error_count % 20 == 0 ) {
					break;
				}
			}
			// While no error has been seen, a row whose content equals an earlier row's
			// content/name becomes that row's child; e.g. content a with name b registers a/b, and
			// a later row with content a/b and name c nests under it. A parent must come before
			// its children in the list.
			if (error_flag) {
				//相同的content
				if (tmpMap.containsKey(node.getContent())) {
					tmpMap.get(node.getContent()).addChild(node);
					tmpMap.put(node.getContent().concat("/").concat(node.getUniqueKey()), node);
				} else {
					tmpMap.put(node.getContent().concat("/").concat(node.getUniqueKey()), node);
					results.add(node);
				}
			}
			++lines;
		}

		// The trailing separator is removed from the error text; only an error-free pass replaces
		// reqList with the remaining top-level rows.
		if (!error_flag) {
			sb.deleteCharAt(sb.length() - 1);
		} else {
			reqList.removeAll(reqList);
			reqList.addAll(results);
		}
		return sb.toString();
	}

	/**
	 * Treats a name as blank when CommonUtils finds it empty or containing quote characters.
	 */
	private boolean isBlankText(String text) {
		boolean blank = CommonUtils.isEmpty(text);
		if (!blank)
			blank = CommonUtils.containsQuoteChars(text);
		return blank;
	}

	/**
	 * Reads the first sheet: row 0 gives the headers, data starts at row 1, and each row becomes
	 * one ResultNode. Rows that have no name, or a name of 50 or more characters, are reported in
	 * error_line instead of being returned.
	 */
	private List<ResultNode> readWorkbookSheets(String fileName,
			Map columnNames_dic,
			ArrayList<String[]> err_requirements_properties, StringBuffer error_line, String lang)
			throws IOException {
		List<ResultNode> results = new ArrayList<ResultNode>();
		
		InputStream is = null;
		// Localised header text maps to internal field keys; headers missing from that map are
		// looked up in columnNames_dic as custom properties.
		Map<String, String> columnNames_dic_key = getColumnHeaderMap(lang);
		try {
			is = new FileInputStream(fileName);
			HSSFWorkbook book = new HSSFWorkbook(is);
			HSSFSheet sheet = book.getSheetAt(0);
			if (sheet == null) {
				return null;
			}
			
			int row_index = 1;
			HSSFRow row = sheet.getRow(row_index);
			List<String> cols = new ArrayList<String>();
			int column_index = 0;
			String header = null;
			
			// Headers are read left to right until the first empty or missing cell, so a gap in
			// row 0 hides every column to its right.
			while (true) {
				header = getSheetCellText(sheet, 0, column_index++);
                if (header == null || "".equals(header)) break;
                cols.add(header);
			}
			
			boolean once_flag = false ;
			Log.info("需求导入之前");
			while (row != null) {
				Log.info("正在导入...");
				column_index = 0;
	            // The loop ends here: the first row whose column 0 or 1 gives null stops the
	            // import, since row itself is fetched only once before the loop.
	            if (getSheetCellText(sheet, row_index, 0) == null) break;
	            if (getSheetCellText(sheet, row_index, 1) == null) break;

	            ResultNode node = new ResultNode();
	            for (Object col_name_obj : cols) {
	                String col_name = (String) col_name_obj;
	                // trimSlashes is applied to every cell value before it is used.
	                String col_value = trimSlashes(getSheetCellText(sheet, row_index, column_index++));
	                if (columnNames_dic_key.containsKey(col_name)) {
	                	if("path".equals(columnNames_dic_key.get(col_name))){
	                		if (col_value == null || col_value.equals("")) {
	                			// An empty path stops reading the rest of this row's columns, so
	                			// later columns stay unset for it.
	                			break;
	                		}
	                		node.setContent(col_value);
	                	}else if("name".equals(columnNames_dic_key.get(col_name))){
	                		node.setUniqueKey(col_value);
	                	}else if("priority".equals(columnNames_dic_key.get(col_name))){
	                		// Priority and status text become indexes; unknown or missing text
	                		// gives 3 and 8 respectively.
	                		node.setFailCount(indexOfPriority(col_value, lang));
	                	}else if("status".equals(columnNames_dic_key.get(col_name))){
	                		node.setDuration(indexOfStatus(col_value, lang));
	                	}else if("remark".equals(columnNames_dic_key.get(col_name))){
	                		node.appendText(col_value);
	                	}else if("createUser".equals(columnNames_dic_key.get(col_name))){
	                		node.setMessage(col_value);
	                	}else if("createDate".equals(columnNames_dic_key.get(col_name))){
	                	}
	                } else {
	                	if (columnNames_dic.containsKey(col_name)) {
							if (col_value == null) {
								col_value = "";
							}
							// Custom property values go into the step map under the property id,
							// with null turned into an empty string.
							node.putStep(((Integer) columnNames_dic.get(col_name)), col_value.toString());
						}
	                }
	            }
	            
	            // row_index advances before it is recorded, so the reported number is the 1-based
	            // row shown by spreadsheet programs, e.g. data row 1 is reported as 2.
	            row_index++;
                if (node.getContent() != null || node.getUniqueKey() != null) {
                	// A row with neither path nor name is dropped without a report; one with a
                	// path but no name, or a name of 50 or more characters, is an error.
                	if (node.getUniqueKey() == null || node.getUniqueKey().length() >= 50 ) {
						error_line.append(",").append(row_index);
					} else {
						results.add(node);
					}
                }
                
                // Only the first row with a step map fills err_requirements_properties, with its
                // property id and value pairs.
                if (!once_flag && node.getStepsById() != null) {
                    once_flag = true;
                    for (Integer key : (java.util.Set<Integer>)node.getStepsById().keySet()) {
                        err_requirements_properties.add(new String[]{String.valueOf(key), (String)node.getStepsById().get(key)});
                    }
                }
	            
			}
			
		} catch (FileNotFoundException e) {
			Log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.error(e.getMessage());
			throw e;
		}finally{
			if (is != null) {
				is.close();
			}
		}
		Log.info("需求导入完毕!");
		return results;
	}
	
	/**
	 * Counts each character from U+0391 to U+FFE5, a range that includes Greek, CJK and full-width
	 * forms, as width 2 and any other as 1; e.g. "ab" followed by one CJK character gives 4.
	 */
	public static int displayWidth(String text) {
		int i = 0;
		String str = "[\u0391-\uffe5]";
		for (int j = 0; j < text.length(); ++j) {
			if (text.substring(j, j + 1).matches(str))
				i += 2;
			else {
				++i;
			}
		}
		return i;
	}

	/**
	 * Returns the position of the exact localised name, or names.length (3) for null or unknown
	 * text; e.g. the translation of tcReqFileServiceImpl.middle gives 1.
	 */
	private int indexOfPriority(String col_value, String lang) {
		String[] names = getPriorityNames(lang);
		int i = 0;
		if (col_value != null) {
			while (i < names.length) {
				if (col_value.equals(names[i]))
					return i;
				++i;
			}
		}
		return i;
	}

	/**
	 * Same lookup against the eight status names, so null or unknown text gives 8.
	 */
	private int indexOfStatus(String col_value, String lang) {
		String[] names = getStatusNames(lang);
		int i = 0;
		if (col_value != null) {
			while (i < names.length) {
				if (col_value.equals(names[i]))
					return i;
				++i;
			}
		}
		return i;
	}
	
	/**
	 * Streams rootPath/file/samples/requirement.xls to the response as a download. If the file is
	 * absent nothing is written. Exceptions from reading or writing are printed and swallowed,
	 * while errors from closing the streams propagate.
	 */
	public static synchronized void writeSampleTemplate(String rootPath,
														HttpServletResponse res, Integer id) 
			throws IOException {
		
		InputStream is = null;
        ServletOutputStream os = null;
		try {
			String filePath = rootPath.concat("/file/samples/requirement.xls");
			File file = new File(filePath);
			if (file.exists()) {
				res.setContentType("application/x-msdownload");
				res.setHeader("Content-Disposition", "attachment;filename=111");
				byte[] bytes = null;
				is = new FileInputStream(file);
				// The whole file is read into one buffer sized by available() and written to the
				// response in one call.
				bytes = new byte[is.available()];
				is.read(bytes);
				os = res.getOutputStream();
				os.write(bytes);
				os.flush();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				is.close();
			}
			if (os != null) {
				os.close();
			}
		}
	}
	
	/**
	 * 逐个比较固定的优先级样例, 比较结果不被使用
	 */
	public void verifyPriorityOrder(){
		List<Integer> priority = new ArrayList();
		priority.add(Integer.valueOf(4));
		priority.add(Integer.valueOf(3));
		priority.add(Integer.valueOf(7));
		priority.add(Integer.valueOf(5));
		priority.add(Integer.valueOf(10));
		priority.add(Integer.valueOf(6));
		priority.add(Integer.valueOf(2));
		
		List<Integer> results = new ArrayList();
		results.add(Integer.valueOf(4));
		
		for (int i = 1; i < priority.size(); ++i) {
			Integer num = priority.get(i);
			for (int j = 0; j < results.size(); ++j) {
				int m = results.get(j).intValue();
				int n = num.intValue();
			}
		}
	}
	
	/**
	 * 读出状态名称
	 * @param language
	 * @return
	 */
	public static String[] getStatusNames(String language) {
		// Array position is the stored status value, so this order must stay in step with
		// indexOfStatus and the export cell lookup; moving an entry changes how existing values
		// are shown.
		String[] names = new String[8];
		names[0] = LanguageBundle.translate("tcReqFileServiceImpl.suggest" , language);
	    names[1] = LanguageBundle.translate("tcReqFileServiceImpl.approval" , language);
	    names[2] = LanguageBundle.translate("tcReqFileServiceImpl.realize" , language);
	    names[3] = LanguageBundle.translate("tcReqFileServiceImpl.validate" , language);
	    names[4] = LanguageBundle.translate("tcReqFileServiceImpl.delete" , language);
	    names[5] = LanguageBundle.translate("tcReqFileServiceImpl.design" , language);
	    names[6] = LanguageBundle.translate("tcReqFileServiceImpl.delivery" , language);
	    names[7] = LanguageBundle.translate("tcReqFileServiceImpl.change" , language);
	    
	    return names;
	}

	/**
	 * 读出优先级名称
	 * @param language
	 * @return
	 */
	public static String[] getPriorityNames(String language) {
		// Array position is the stored priority value: 0, 1 and 2 for the low, middle and height
		// translation keys.
		String[] names = new String[3];
	    names[0] = LanguageBundle.translate("tcReqFileServiceImpl.low" , language);
	    names[1] = LanguageBundle.translate("tcReqFileServiceImpl.middle" , language);
	    names[2] = LanguageBundle.translate("tcReqFileServiceImpl.height" , language);
	    return names;
	}

	/**
	 * Keys are the translated header texts, so an import file must use the headers of the language
	 * it is imported with; createDate is recognised, but its value is ignored on import.
	 */
	public static Map<String, String> getColumnHeaderMap(String language) {
		Map<String, String> columnNames_dic = new HashMap<String, String>();
		columnNames_dic.put(LanguageBundle.translate("tcReqFileServiceImpl.dir" , language), "path");
		columnNames_dic.put(LanguageBundle.translate("tcReqFileServiceImpl.reqName" , language), "name");
		columnNames_dic.put(LanguageBundle.translate("tcReqFileServiceImpl.priority" , language), "priority");
		columnNames_dic.put(LanguageBundle.translate("tcReqFileServiceImpl.state" , language), "status");
		columnNames_dic.put(LanguageBundle.translate("tcReqFileServiceImpl.remark" , language), "remark");
		columnNames_dic.put(LanguageBundle.translate("tcReqFileServiceImpl.author" , language), "createUser");
		columnNames_dic.put(LanguageBundle.translate("tcReqFileServiceImpl.createTime" , language), "createDate");
		return columnNames_dic;
	}
	
	/**
	 * Imports from a workbook whose column positions the caller chooses. Sheet and row starts are
	 * 1-based, and a column index of -1 means the column is absent. Rows already in the project or
	 * repeated in the file are skipped, parents are resolved by path after ids are reserved, and
	 * rows still without a parent are dropped before insertRequirements.
	 */
	public JSONObject addFileRequirements(JSONObject param) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		int projectId = param.getInt("projectId");
		int startPageNum = param.getInt("startPageNum");
		int startRowNum = param.getInt("startRowNum");
		String filePath = param.getString("filePath");
		int reqdirIndex = param.getInt("reqdirIndex");
		int reqnameIndex = param.getInt("reqnameIndex");
		int reqpriorityIndex = param.getInt("reqpriorityIndex");
		int reqstatusIndex = param.getInt("reqstatusIndex");
		int reqremarksIndex = param.getInt("reqremarksIndex");
		JSONArray reqPropertyArr = param.getJSONArray("reqPropertyArr");
		List<HashMap<String,String>> importReqList = new ArrayList<HashMap<String,String>>();
		List<HashMap<String,Object>> importReqPro = new ArrayList<HashMap<String,Object>>();
		try {
			String language = param.getString("lang");
			// Existing requirements keyed by full path "dir/name", used both to skip rows already
			// present and to find parents outside the file.
			HashMap<String, HashMap<String, String>> tempReqMap = requirementDao.getRequirementsByPath(projectId);
			
			// Maps property ids to property keys for addPropertyValue.
			HashMap reqIDMap = getRequirementIdMap(projectId, 2);
			//利用hashmap检查目录下需求的重复
			HashMap<String,Integer> checkReqDir = new HashMap<String,Integer>();
			    
			    File excelPath = new File(filePath);   
				FileInputStream fs = new FileInputStream(excelPath);  
				HSSFWorkbook wb = new HSSFWorkbook(fs);
				
				// Every sheet from startPageNum to the last one is read.
				int numOfSheet = wb.getNumberOfSheets();
				//遍历所有sheet
				for(int z = startPageNum - 1;z < numOfSheet;z++){
					//获取sheet
					HSSFSheet sheet = wb.getSheetAt(z);
					//利用物理行数
					if(sheet == null)
						continue;
					// Rows are walked from the start row up to the sheet's physical row count,
					// with missing rows skipped.
					int pysicalNumRows = sheet.getPhysicalNumberOfRows();	
					for(int k = startRowNum - 1;k < pysicalNumRows;k++){
						HSSFRow currentRow = sheet.getRow(k);
						//当前行内容
					  if(currentRow == null){
						  continue;  
					  }
					  else{
						  HSSFCell reqName = null;
						  HashMap<String,String> reqObj = new HashMap<String,String>();
						  if(reqnameIndex != -1)
							  reqName = currentRow.getCell(reqnameIndex);
						  //如果当前为非空行
						  if(reqName != null){
							  // A row needs a non-empty name; rows without one are skipped
							  // entirely.
							  String reqString = getCellText(reqName).trim();
							  if("".equals(reqString))
								  continue;
							  if(reqString.length()>30){
								  System.out.println("req name longer than");
							  }
								  
							  reqObj.put("reqName", reqString);
						  }
						  else{
							  System.out.println("req not exist");
							  continue;
						  }
						  //判断需求是否带有目录
						  HSSFCell reqDir = null;
						  // Without a directory column, every row is top level (parent 0).
						  if(reqdirIndex != -1)
							  reqDir= currentRow.getCell(reqdirIndex);
						  else
							  reqObj.put("reqParentId", "0");
						  if(reqDir != null){
							  String reqString = getCellText(reqDir).trim();
							  
							  // An empty directory cell also marks the row as top level.
							  if("".equals(reqString))
								  reqObj.put("reqParentId", "0");
							  //如果工程中已存在该需求
							  String fullName = new StringBuilder(reqString).append("/").append(reqObj.get("reqName")).toString();
							  if(tempReqMap.containsKey(fullName))
								  continue;
							  //如果待导入表格中存在该需求
							  else if(checkReqDir.get(fullName) != null && checkReqDir.get(fullName) == 1)
								  continue;
							  else{
	                              checkReqDir.put(fullName, 1);
	                              reqObj.put("reqDir", reqString);
							  }
						  }
						  else{
							  System.out.println("dir not exist");
						  }
						  
						  HSSFCell reqPriority = null;
						  if(reqpriorityIndex != -1)
							  reqPriority = currentRow.getCell(reqpriorityIndex);
						  // A missing priority or status cell stores 0, while unknown text stores
						  // 3 or 8 from the index lookups.
						  if(reqPriority != null){
							  String reqString = getCellText(reqPriority).trim();
							  int priorityVal = indexOfPriority(reqString , language);
							  reqObj.put("reqPriority", String.valueOf(priorityVal));
						  }
						  else{
							  reqObj.put("reqPriority", "0");
						  }
						  
						  HSSFCell reqStatus = null;
						  if(reqstatusIndex != -1)
							  reqStatus = currentRow.getCell(reqstatusIndex);
						  if(reqStatus != null){
							  String reqString = getCellText(reqStatus).trim();
							  int statusVal = indexOfStatus(reqString , language);
							  reqObj.put("reqStatus", String.valueOf(statusVal));
						  }
						  else{
							  reqObj.put("reqStatus", "0");
						  }
						  
						  HSSFCell reqRemarks = null;
						  if(reqremarksIndex != -1)
							  reqRemarks = currentRow.getCell(reqremarksIndex);
						  if(reqRemarks != null){
							  String reqString = getCellText(reqRemarks).trim();
							  reqObj.put("reqRemarks", reqString);
						  }
						  else{
							  reqObj.put("reqRemarks", "");
						  }
						  
						  ArrayList<HashMap<String,String>> arrayOfPro = null;
							//循环遍历所有属性
							int lenOfArr = reqPropertyArr.size();
							HashMap<String,Object> tempObj = new HashMap<String,Object>();
							ArrayList<HashMap<String,String>> arrOfProName = new ArrayList<HashMap<String,String>>();
							tempObj.put("propertyList", arrOfProName);
							
							for(int l = 0; l < lenOfArr; l++){
								HSSFCell currentPro = null;
								HashMap<String,String>proNameObj = null;
								JSONObject obj = reqPropertyArr.getJSONObject(l);
								// Only descriptors with propertyType 1 are read, from the cell at
								// propertyIndex, and empty values are not stored.
								if(obj.getInt("propertyType") == 1){
								    currentPro = currentRow.getCell(obj.getInt("propertyIndex"));
								    if(currentPro != null){
								    	String proName = getCellText(currentPro).trim();
								    	//如果属性值有值，则将属性名和属性值存入
								    	if(!("".equals(proName))){
								    		// reqPath repeats the dir/name key and is set only
								    		// when the row has at least one property value.
								    		tempObj.put("reqPath", new StringBuilder(String.valueOf(reqObj.get("reqDir"))).append("/").append(reqObj.get("reqName")).toString());
								    		addPropertyValue(proName, obj, arrOfProName, reqIDMap);
								    	}
								    }
								}
							}
							
							importReqPro.add(tempObj);
							//把本次导入需求的目录和名称存入参数中
							reqObj.put("projectId", String.valueOf(projectId));
							importReqList.add(reqObj);
					  }
					}
				}
				
				//按顺序把需求“id”导入
				HashMap<String,String> tempMap = new HashMap<String,String>();
				int lenOfReq = importReqList.size();
				// One id block covers every collected row; ids are given in file order and indexed
				// by dir/name, so rows can find parents inside the same file.
				int lineNo = DaoFactoryImpl.getInstance().getTableNames()
						.allocateIds("requirement", lenOfReq , projectId);
				
				for(int i = 0;i < lenOfReq ;i++){
					HashMap<String,String> tempObj = importReqList.get(i);
					tempObj.put("reqId", String.valueOf(lineNo));
					tempMap.put(new StringBuilder(String.valueOf(tempObj.get("reqDir"))).append("/").append(tempObj.get("reqName")).toString(), 
							String.valueOf(lineNo));
					lineNo++;
				}
				
				//给每一个需求赋父节点ID
				for(int j = 0; j < lenOfReq; j++){
					HashMap<String,String> tempObj = importReqList.get(j);
					// A row's directory is looked up as another row's dir/name: e.g. row A/B given
					// id 200 makes a row with directory A/B a child of 200; otherwise the parent
					// is the existing project requirement at that path.
					String tempID = tempMap.get(tempObj.get("reqDir"));
					if("0".equals(tempObj.get("reqParentId")))
						continue;
					else if(tempID == null || "".equals(tempID)){
						HashMap<String, String> headMap = tempReqMap.get(tempObj.get("reqDir").toString());
						if(headMap != null)
							tempObj.put("reqParentId", headMap.get("reqId"));
					}
					else{
						tempObj.put("reqParentId", tempID);
					}
				}
				
				//查看所有需求的父节点ID是否为空,为空则删除
				int lenOfList = importReqList.size();
				// Removing shifts later rows left, so both the index and the length step back to
				// examine the row that moved into this slot.
				for(int m = 0;m < lenOfList;m++){
					//父节点为空则删除这一个需求
					HashMap<String,String> tempObj = importReqList.get(m);
					if(tempObj.get("reqParentId") == null || "".equals(tempObj.get("reqParentId"))){
					importReqList.remove(tempObj);
					lenOfList -= 1;
					m -= 1;
					}
				}
				requirementDao.insertRequirements(importReqList, projectId);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("flag", false);
			result.put("errorInfo", "create file fail");
		}
		return result;
	}
	
	/**
	 * Stores the value under the key mapped from propertyID; show types 1, 2 and 3 are handled
	 * alike, and any other type adds an empty map.
	 */
	public void addPropertyValue(String proValue, JSONObject obj, List<HashMap<String,String>> arrOfProName, HashMap IDMap){
		String key = (String)IDMap.get(obj.getString("propertyID"));
		HashMap<String,String> nameObj = new HashMap<String,String>();
		switch(obj.getInt("propertyShowType")){
		case 1:
			nameObj.put(key, proValue);
			break;
		case 2:
			nameObj.put(key, proValue);
			break;
		case 3:
			nameObj.put(key, proValue);
			break;
		}
		arrOfProName.add(nameObj);
	}
	
	/**
	 * Turns the DAO's index strings into one-based ones, e.g. "4" becomes "5"; an SQLException is
	 * printed and an empty map is returned.
	 */
	public HashMap getRequirementIdMap(int projectId , int tableId){
		HashMap<String, String> idMap = new HashMap<String, String>();
		  try {
			  HashMap<String, String> tempMap = requirementDao.getPropertyIndexMap(projectId, tableId);
			  for(Map.Entry<String,String> entry : tempMap.entrySet()){
				  idMap.put(entry.getKey(), String.valueOf(Integer.parseInt(entry.getValue()) + 1));
			  }
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return idMap;
	}

	/**
	 * Imports a sheet whose layout comes from the module's ChartData: sheet range, start row and
	 * column roles. It then runs the same duplicate check, directory nesting, matching, numbering
	 * and save as the Excel import.
	 */
	public JSONObject importModuleRequirements(JSONObject param) {

		JSONObject json = new JSONObject();
		json.put("flag", true);
		
		String path = param.getString("path");
		String fileName = param.getString("fileName");
		Integer projectId = param.getInt("projectId");
		String userName = param.getString("userName");
		String moduleName = param.getString("modulePath");
		String lang = param.getString("lang");
		
		try {
			
			List<ResultNode> reqList = null;
			Map stepsByName = null;
			// caseDataModel 中存放的是表格数据的信息，例如sheet范围、起始行和列映射
			ChartData caseDataModel = caseService.findCaseDataModel(moduleName, projectId);
			
			if (fileName.endsWith(".xls")) {
                String startTeir = "";
                StringBuffer error_line = new StringBuffer();
                reqList = readModelSheets(path.concat("/").concat(fileName), caseDataModel , lang);
                
                String error_row = error_line.toString();
                if (error_row.length() > 0) {
                	json.put("flag", false);
					json.put("errorInfo","[".concat(error_row.substring(1)).concat("]"));
    				return json;
                }
                
                error_row = mergeDuplicateRequirements(reqList);
                if ( error_row.length() > 0 ) {
                	json.put("flag", false);
					json.put("errorInfo",error_row);
    				return json;
                }
                // The first row's step map is captured after duplicate merging but before
                // mergeDirectoryTree replaces reqList with directory nodes, and it is passed on to
                // saveModelRequirements.
                stepsByName = reqList.get(0).getStepsById();
                error_row = mergeDirectoryTree(reqList);
                if ( error_row.length() > 0 ) {
                	json.put("flag", false);
					json.put("errorInfo",error_row);
    				return json;
                }
			}
			
			List<ResultNode> curList = requirementDao.listChildRequirements(projectId, 0);
			String startTeir = "";
			for (ResultNode node : reqList) {
				linkRequirementParent(curList, node, startTeir);
				assignChildRequirements(node, projectId);
				Log.debug(
						new StringBuilder().append("..path:").append(node.getContent())
							.append("..reqName:").append(node.getUniqueKey())
							.append("..tier：").append(node.getSheetName()).toString());
			}
			
			int total = countRequirements(reqList , 0);
			int lineNo = DaoFactoryImpl.getInstance().getTableNames().allocateIds("requirement", total , projectId);
			List<ResultNode> allList = new ArrayList<ResultNode>();
			for (ResultNode node : reqList) {
				if (node.isSuccess()) {
					node.setLineNo(lineNo++);
					node.setEndRow(0);
				}
				allList.add(node);
				lineNo = assignChildIds(node, lineNo, node.getLineNo(),allList);
			}
			// The layout and the captured step map go to the save together with the numbered list.
			requirementDao.saveModelRequirements(allList, projectId, userName,
					CommonUtils.nowTimestamp(), caseDataModel, stepsByName);
			
			json.put("flag", true);
			json.put("errorInfo", "");
			return json;
			
		} catch (SQLException e) {
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}catch (Exception e){
			e.printStackTrace();
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}
		return json;	
		
	}
	
	/**
	 * Reads sheets getSize() through getMax() of the model, both 1-based and inclusive, appending
	 * every row to one list; any failure is wrapped in a RuntimeException, which the caller's
	 * generic catch reports as create file fail.
	 */
	private List<ResultNode> readModelSheets(String file, ChartData caseDataModel, String lang) {
		List<ResultNode> rows = null;
		rows = new ArrayList<ResultNode>();
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			HSSFWorkbook book = new HSSFWorkbook(is);
			HSSFSheet sheet = null;
			int start = caseDataModel.getSize();
			int end = caseDataModel.getMax();
			for(int i = start-1; i < end;i++){
				sheet = book.getSheetAt(i);
				if (sheet == null) {
					return null;
				}
				readSheetRows(sheet, caseDataModel, rows, lang);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} finally{
			try {
				if(is != null){
					is.close();
					is = null;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return rows;
	}
	
	/**
	 * Reads from the model's 1-based start row getMin() until the first missing row. Each model
	 * entry is an array of code, 1-based column and kind. Kind 0 sets a built-in field by code (1
	 * path, 2 name, 3 priority, 4 status, 5 remark, 6 title), and any other kind stores the cell
	 * as a step under the code.
	 */
	private void readSheetRows(HSSFSheet sheet, ChartData caseDataModel, List<ResultNode> rows, String lang)
			throws IOException {
		int row_index = caseDataModel.getMin() - 1;
		HSSFRow row = null;
		row = sheet.getRow(row_index);
		String cellValue = null;
		while (row != null) {
			ResultNode node = new ResultNode();
			if (caseDataModel.getRows() != null) {
				for (Object tmpObj : caseDataModel.getRows()) {
					Object[] tmp = (Object[]) tmpObj;
					if (Integer.parseInt(tmp[2].toString()) == 0) {
						switch (Integer.parseInt(tmp[0].toString())) {
						case 1:
							// Backslashes become forward slashes, then one leading character is
							// removed while the value still starts with the model name; e.g. with
							// name "/" the value "//a/b" becomes "a/b".
							cellValue = getSheetCellText(sheet, row_index,
									Integer.parseInt(tmp[1].toString()) - 1)
									.replaceAll("\\\\", "/");
							if (!CommonUtils.isEmpty(caseDataModel.getName())) {
								while (cellValue.startsWith(caseDataModel.getName()))
									cellValue = cellValue.substring(1);
							}
							node.setContent(cellValue);
							break;
						case 2:
							node.setUniqueKey(getSheetCellText(sheet, row_index,
									Integer.parseInt(tmp[1].toString()) - 1));
							break;
						case 3:
							node.setFailCount(indexOfPriority(
									getSheetCellText(sheet, row_index,
											Integer.parseInt(tmp[1].toString()) - 1) , lang));
							break;
						case 4:
							node.setDuration(indexOfStatus(
									getSheetCellText(sheet, row_index,
											Integer.parseInt(tmp[1].toString()) - 1) , lang));
							break;
						case 5:
							node.appendText(getSheetCellText(sheet, row_index,
									Integer.parseInt(tmp[1].toString()) - 1));
							break;
						case 6:
							node.setTitle(getSheetCellText(sheet, row_index,
									Integer.parseInt(tmp[1].toString()) - 1));
							break;
						}
						// continue keeps built-in fields out of the step map below.
						continue;
					}
					node.putStep(Integer.parseInt(tmp[0].toString()),
							getSheetCellText(sheet, row_index,
									Integer.parseInt(tmp[1].toString()) - 1));
				}
			}
			// Every row is added, even one whose mapped cells are all empty.
			rows.add(node);
			++row_index;
			row = sheet.getRow(row_index);
		}
	}

	/**
	 * 导出需求对应的word文件
	 * @param param
	 * @return
	 */
	public JSONObject exportWordRequirements(JSONObject param) {
		// Returns the absolute path of the Word file stored for the tier without copying it; when
		// no file is found, flag is false.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		
		String tier = param.getString("tier");
		Integer projectId = param.getInt("projectId");
		String timeFolder = CommonUtils.nextUniqueMillis().toString();
		WordDocumentHelper wordTool = new WordDocumentHelper();
		json.put("timeFolder", timeFolder);
		
		try {
			String tmpFields = "";
			Integer s_id = null;
			String fieldsStr = "";
			
			if (tmpFields.length() > 1) {
				
				List<String> fieldIds = requirementDao.findFieldIds(projectId
						, s_id , tmpFields.substring(1));
				String out_1 = "";
				for (int i = 0; i < fieldIds.size(); i++) {
					out_1 = out_1 + "," + fieldIds.get(i);
					fieldsStr = fieldsStr + ",value" + fieldIds.get(i);
				}
				
			}
			
			File wordFile = requirementDao.findWordFile(tier, projectId);
			
			if (wordFile == null ) {
				Log.error("没有word信息");
				json.put("flag", false);
				json.put("errorInfo", "create file fail");
				return json;
			}
			json.put("fileName",wordFile.getAbsolutePath());
			
		} catch (SQLException e) {
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}catch (Exception e){
			e.printStackTrace();
			Log.error(e.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "create file fail");
		}finally{
			wordTool.quitWord();
		}
		return json;
	}
	
	/**
	 * Reports exist as true only when the DAO returns a non-null result; any exception is treated
	 * as not existing.
	 */
	public JSONObject findReqWord(JSONObject param){
		
		JSONObject json = new JSONObject();
		
		try {
			Object resultList = requirementDao.findRequirement(param);
			if(resultList == null){
				json.put("exist",false);
			}else{
				json.put("exist",true);
			}
		} catch (Exception e) {
			json.put("exist",false);
		}
		
		return json;
	}

}
