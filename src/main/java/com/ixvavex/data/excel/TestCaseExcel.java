/*
 * Converts between .xls workbooks, read and written with Apache POI HSSF, and JSON objects or maps
 * that hold one list of row maps per sheet. Four workbook kinds are handled, and each has a reader
 * and a writer: requirements with scenes, components with check rules, dictionary items with their
 * values, and a five-sheet test case workbook. Writers put the column names in row 0 and one map
 * per row below it. Readers start at row 1 and key each cell by the same column arrays. Two
 * directory walkers apply a reader to every file under a folder and gather the results into a
 * JSONArray.
 */
package com.ixvavex.data.excel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javolution.util.FastList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import com.ixvavex.testcenter.util.CommonUtils;

/**
 * Per-sheet layout lives entirely in the static column arrays below: position j in an array is
 * both the header text and the cell index j, and it is also the map key used for that cell when
 * reading back, so reordering an array changes existing files' meaning.
 */
public class TestCaseExcel extends AbstractExcelReader{
	
	private Logger log2=Logger.getLogger(TestCaseExcel.class);
	/**
	 * Layout of the first sheet of a requirement workbook (16 columns), shared by saveJson and
	 * loadJson.
	 */
	private static final String [] requirementColumns=new String[]{"RQ.RQID","RQ.PROJECT_ID","RQ.NAME","RQ.COVERED","RQ.AUTHOR",
		"RQ.PRIORITY","RQ.TYPE","RQ.REVIEW","RQ.PARENT_ID","RQ.LEVEL","RQ.DESCRIPTION",
		"RQ.THEME","RQ.REQ_RBT","RQ.TEST_ITEM","RQ.CREATED_USER","RQ.CREATED_DATE"};
	/**
	 * Layout of the second sheet of a requirement workbook (13 columns), keyed under "sceneList".
	 */
	private static final String [] sceneColumns=new String[]{"RS.PK_ID","RS.PROJECT_ID","RS.FK_REQ_ID","RS.SCENE_NAME",
		"RS.SCENE_DESC","RS.SCENE_RBT","RS.SCENE_COMPLEXITY","RS.SOURCE_TYPE","RS.TARGET_SOURCE","RS.FILE_NAME",
		"RS.MASTER","RS.CREATED_USER","RS.CREATED_DATE"};
	/**
	 * Layout of the first sheet of a component workbook (10 columns), used by writeJson,
	 * readJsonObject and main.
	 */
	private static final String [] componentColumns=new String[]{"pk_id","PROJECT_ID","RUNNERID","ROOTNAME",
		"GROUPNAME","MODULENAME","DESCRIPTION","SCRIPTNAME","DATANAME","VERSION"};
	/**
	 * Layout of the second sheet of a component workbook (12 columns), keyed under "checkList".
	 */
	private static final String [] checkColumns=new String[]{"pk_id","project_id","fk_com_id","target_field",
		"condition_field","conditions","check_field","check_rule","read_only_marking","check_mode",
		"description","paramvalue"};

	/**
	 * Columns of sheet 0 of the case workbook; readCaseWorkbook and saveMap use this array and the
	 * next four in the same sheet order.
	 */
	private static final String [] caseColumns=new String[]{"PK_ID","FK_SCENE_ID","PROJECT_ID","RQID"
			,"GROUP_NAME","NAME","TABLE_NAME","VERSION","DESCRIPTION","AUDITING_STATE",
			"PRECONDITION","IS_INVALIDATION","CASE_RBT","CREATED_USER", "CREATED_DATE"};
	private static final String [] caseChildColumns=new String[]{"PROJECT_ID","CASE_NAME","CASE_CLAZZ",
			"CASE_TYPE","CASE_ROLE","CASE_DATA","TABLE_NAME","WL_ACTION","WL_CASE","VERSION"
			,"DESCRIPTION","CASE_STATE","SET_NAME"};
	private static final String [] depColumns=new String[]{"PROJECT_ID","CASE_NAME","DEPEND","DEPEND_STATE","SET_NAME"};
	private static final String [] ioColumns=new String[]{"PROJECT_ID","TYPE","NAME","ASSIGN","VALUE","DESCRIPTION","STATE","SET_NAME"};
	private static final String [] reviewColumns=new String[]{"PK_ID","FK_CASE_ID","PROJECT_ID","REVIEWER","STATUS"
			,"REMARK","REVIEW_DEADLINE","DEFAULT1"};
	/**
	 * Names given by index to the five sheets saveMap creates; index i here must match the list
	 * written to sheet i, and readCaseWorkbook reads sheets by the same index.
	 */
	private static final String [] caseSheetNames=new String[]{"ALLCASE","ALLCASE_SET","ALLCASE_SET_DEP","ALLCASE_SET_IO","TC_ALLCASE_REVIEW"};

	/**
	 * Sheet names for the two sheets writeJson creates, applied by index.
	 */
	private static final String [] componentSheetNames=new String[]{"组件","约束规则"};
	/**
	 * Layout of the first sheet of a dictionary workbook, used by createJsonObject and
	 * writeJsonFile.
	 */
	private static final String [] itemColumns=new String[]{"pk_id","fk_dict_id","data_items_name",
		"data_items_desc","data_items_type","locked_state","read_only_marking","combination_type","check_value"};
	private static final String [] valueColumns=new String[]{"pk_id","value_type","items_value","fk_items_id","selectedValue"};
	private static final String [] itemSheetNames=new String[]{"字典数据项","数据项值"};
	/**
	 * Sheet names for saveJson, applied by index to the three sheets it creates before naming.
	 */
	private static final String [] requirementSheetNames=new String[]{"REQ","REQ-SCENCE","REQ-REVIEW"};
	
	@Override
	public JSONArray readJsonArray(String filePath) {
		JSONArray answer=new JSONArray();
		this.collectRequirementFiles(answer, filePath);
		return answer;
	}
	
	/**
	 * Recurses depth-first into subdirectories, skipping any entry named ".svn" at every level,
	 * and appends one loadJson result per file. A file that fails to load is printed and skipped,
	 * so the array holds only the files that parsed, in listFiles order, which is not sorted.
	 */
	public void collectRequirementFiles(JSONArray answer, String filePath){
		File [] files=new File(filePath).listFiles();
		// listFiles gives null when the path is not a directory or cannot be read.
		if(files==null){
			return;
		}
		for(File f:files){
			if(!".svn".equals(f.getName())){
				if(f.isDirectory()){
					collectRequirementFiles(answer,f.getPath());
				}else{
					try {
						answer.add(this.loadJson(f.getPath()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	@Override
	public void saveJson(JSONObject object, String filePath) throws Exception {
		// m is the next row on sheet1 and k on sheet2; both start at 0 so the header takes row 0.
		int k=0,m=0;
		HSSFWorkbook wb=new HSSFWorkbook(); 
		HSSFSheet sheet1=wb.createSheet();
		HSSFSheet sheet2=wb.createSheet();
		HSSFSheet sheet3=wb.createSheet();
		//workbook按sheet的顺序设置sheet的名字
        for(int i=0;i<requirementSheetNames.length;i++){
        	// setSheetName works by index on sheets that already exist, which is why the three
        	// sheets are created first.
        	wb.setSheetName(i, requirementSheetNames[i]);
        }
        // Width is in units of 1/256 of a character, so 6000 gives about 23 characters for each of
        // the first 20 columns.
        for(int i=0;i<20;i++){
        	sheet1.setColumnWidth(i, 6000);
        	sheet2.setColumnWidth(i, 6000);
        }
        {
        	HSSFRow row;
    		HSSFCell cell;
    		int j;
        	row=null;cell=null;
        	
        	row=sheet1.createRow(m);
    		for(j=0; j<requirementColumns.length; j++)
    		{
    			cell=row.createCell(j);
    			HSSFRichTextString t=new HSSFRichTextString(requirementColumns[j]);
    			cell.setCellValue(t);
    		}
    		// A missing "reqList" yields null here and fails at size().
    		List list=(List) object.get("reqList");
    		Map vo;
    		for(int i=0; i<list.size();i++)
    		{
    			vo=(Map) list.get(i);
    			
    			// m is advanced before createRow, so list item i lands on row i+1; for example the
    			// third map goes to row 3, under the header.
    			m++;
    			row=sheet1.createRow(m);
    			cell=null;
    			// c advances in step with j, so the cell index always equals the column index.
    			int c=0;
    			for(j=0; j<requirementColumns.length; j++)
    			{
    				cell=row.createCell(c);
    				c++;
    				// Every value is stored as text, so numbers and dates come back as strings
    				// from loadJson.
    				cell.setCellValue(new HSSFRichTextString(vo.get(requirementColumns[j]).toString()));
    			}
    		}
        }
        //sheet2
		{
			int j;
			HSSFRow row=null;
			HSSFCell cell=null;
			row=sheet2.createRow(k);
			for(j=0; j<sceneColumns.length; j++)
			{
				cell=row.createCell(j);
				HSSFRichTextString t=new HSSFRichTextString(sceneColumns[j]);
				cell.setCellValue(t);
			}
			// Same rules as the first sheet: "sceneList" must be present and every scene column
			// must hold a non-null value.
			List list=(List) object.get("sceneList");
			Map vo;
			for(int i=0; i<list.size();i++)
			{
				vo=(Map) list.get(i);
				
				k++;
				row=sheet2.createRow(k);
				cell=null;
				int c=0;
				for(j=0; j<sceneColumns.length; j++)
				{
					cell=row.createCell(c);
					c++;
					cell.setCellValue(new HSSFRichTextString(vo.get(sceneColumns[j]).toString()));
				}
			}
		}
		
		try {
			OutputStream stream=null;
			// getString fails when "fileName" is absent, before any directory is created.
			String fileName=object.getString("fileName");
			  File fpath = new File(filePath);
			  // Creates missing directories so that opening the output stream does not fail with
			  // FileNotFoundException.
			  if(!fpath.exists())
			  	fpath.mkdirs();
			 // The file name is joined to the folder with a backslash separator.
			 filePath=filePath+"\\"+fileName;
			  stream = new FileOutputStream(filePath);
			wb.write(stream);
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public JSONObject loadJson(String filePath) throws Exception {
		JSONObject obj=new JSONObject();
		HSSFWorkbook wb=null;
		wb = new HSSFWorkbook(new FileInputStream(filePath));
		HSSFSheet sheet=wb.getSheetAt(0);
		if(sheet==null){
			return obj;//无sheet
		}
		// Row 0 is the header written by saveJson, so data starts at row 1.
		int index=1;
		HSSFRow row=sheet.getRow(index);
		List temp=new FastList();
		// Reading stops at the first row that does not exist, so a blank gap ends the sheet; with
		// rows 1, 2 and 4 present, only rows 1 and 2 are read.
		while(null!=row){
			Map map=new HashMap();
			// vi and ci advance together, so column name i is paired with cell i.
			int vi=0;
			int ci=0;
			// Exactly requirementColumns.length cells are read per row; extra cells to the right
			// are ignored.
			for(int i=0;i<requirementColumns.length;i++){
				String value=this.getCellString(sheet,index,ci++);
				// Null cell values become empty strings, so every map carries every column key.
				value=value==null?"":value;
				map.put(requirementColumns[vi++],value);
			}
			temp.add(map);
			//读取下一行
			index++;
			row=sheet.getRow(index);
		}
		
		obj.put("reqList", temp);
		//读取Sheet2页
		sheet=wb.getSheetAt(1);
		if(sheet==null){
			return obj;//无sheet
		}
		index=1;
		row=sheet.getRow(index);
		temp=new FastList();
		while(null!=row){
			Map map=new HashMap();
			int vi=0;
			int ci=0;
			for(int i=0;i<sceneColumns.length;i++){
				String value=this.getCellString(sheet,index,ci++);
				value=value==null?"":value;
				map.put(sceneColumns[vi++],value);
			}
			temp.add(map);
			//读取下一行
			index++;
			row=sheet.getRow(index);
		}
		obj.put("sceneList", temp);
		return obj;
	}

	@Override
	public JSONObject readUnsupported(String filePath) throws Exception {
		// Returns null for any path without opening the file.
		return null;
	}

	@Override
	public JSONObject readJsonObject(String docpath) throws Exception {
		JSONObject obj=new JSONObject();
		HSSFWorkbook wb=null;
		wb = new HSSFWorkbook(new FileInputStream(docpath));
		HSSFSheet sheet=wb.getSheetAt(0);
		if(sheet==null){
			return obj;//无sheet
		}
		//读取Sheet1页
		int index=1;
		HSSFRow row=sheet.getRow(index);
		List temp=new FastList();
		while(null!=row){
			Map map=new HashMap();
			int vi=0;
			int ci=0;
			for(int i=0;i<componentColumns.length;i++){
				String value=this.getCellString(sheet,index,ci++);
				value=value==null?"":value;
				map.put(componentColumns[vi++],value);
			}
			temp.add(map);
			//读取下一行
			index++;
			row=sheet.getRow(index);
		}
		// The list is stored before sheet 1 is fetched, so "comList" is in the result even if the
		// second sheet step exits early.
		obj.put("comList", temp);
		//读取Sheet2页
		sheet=wb.getSheetAt(1);
		if(sheet==null){
			return obj;//无sheet
		}
		index=1;
		row=sheet.getRow(index);
		temp=new FastList();
		while(null!=row){
			Map map=new HashMap();
			int vi=0;
			int ci=0;
			for(int i=0;i<checkColumns.length;i++){
				String value=this.getCellString(sheet,index,ci++);
				value=value==null?"":value;
				map.put(checkColumns[vi++],value);
			}
			temp.add(map);
			//读取下一行
			index++;
			row=sheet.getRow(index);
		}
		obj.put("checkList", temp);
		return obj;
	}



	@Override
	public JSONArray listJsonArray(String filePath) {
		JSONArray answer=new JSONArray();
		// Returns an empty array when filePath is not a readable directory.
		this.collectComponentFiles(answer, filePath);
		return answer;
	}
	
	/**
	 * Same walk as collectRequirementFiles but parses each file with readJsonObject and prints and
	 * skips files that fail.
	 */
	public void collectComponentFiles(JSONArray answer, String filePath){
		File [] files=new File(filePath).listFiles();
		if(files!=null){
			for(File f:files){
				// Entries ending in ".js" are skipped whether they are files or directories, as
				// are entries named ".svn".
				if(!".svn".equals(f.getName())&&!f.getName().endsWith(".js")){
					if(f.isDirectory()){
						collectComponentFiles(answer,f.getPath());
					}else{
						try {
							answer.add(this.readJsonObject(f.getPath()));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	@Override
	public void writeJson(JSONObject object, String filePath) throws Exception {
		int k=0,m=0;
		HSSFWorkbook wb=new HSSFWorkbook(); 
		HSSFSheet sheet1=wb.createSheet();
		HSSFSheet sheet2=wb.createSheet();
		//workbook按sheet的顺序设置sheet的名字
        for(int i=0;i<componentSheetNames.length;i++){
        	wb.setSheetName(i, componentSheetNames[i]);
        }
        for(int i=0;i<20;i++){
        	sheet1.setColumnWidth(i, 6000);
        	sheet2.setColumnWidth(i, 6000);
        }
        {
        	HSSFRow row;
    		HSSFCell cell;
    		HSSFRichTextString t;
    		int j;
        	row=null;cell=null;
        	
        	row=sheet1.createRow(m);
    		for(j=0; j<componentColumns.length; j++)
    		{
    			cell=row.createCell(j);
    			t=new HSSFRichTextString(componentColumns[j]);
    			cell.setCellValue(t);
    		}
    		// A missing "comList" yields null here and fails at size().
    		List list=(List) object.get("comList");
    		Map vo;
    		for(int i=0; i<list.size();i++)
    		{
    			vo=(Map) list.get(i);
    			
    			m++;
    			row=sheet1.createRow(m);
    			cell=null;
    			int c=0;
    			for(j=0; j<componentColumns.length; j++)
    			{
    				cell=row.createCell(c);
    				c++;
    				t=new HSSFRichTextString(vo.get(componentColumns[j]).toString());
    				cell.setCellValue(t);
    			}
    		}
        }
        //sheet2
		{
			int j;
			HSSFRow row=null;
			HSSFCell cell=null;
			HSSFRichTextString t=null;
			row=sheet2.createRow(k);
			for(j=0; j<checkColumns.length; j++)
			{
				cell=row.createCell(j);
				t=new HSSFRichTextString(checkColumns[j]);
				cell.setCellValue(t);
			}
			// A missing "checkList" fails the same way at size().
			List list=(List) object.get("checkList");
			Map vo;
			for(int i=0; i<list.size();i++)
			{
				vo=(Map) list.get(i);
				
				k++;
				row=sheet2.createRow(k);
				cell=null;
				int c=0;
				for(j=0; j<checkColumns.length; j++)
				{
					cell=row.createCell(c);
					c++;
					// A null value is written as empty text. The cell is written from t as it
					// stands after this branch.
					Object ojb= vo.get(checkColumns[j]);
					if(ojb==null){
						t=new HSSFRichTextString(CommonUtils.trimOrDefault((String)ojb, ""));
					}else{
						t=new HSSFRichTextString(vo.get(checkColumns[j]).toString());
					}

					cell.setCellValue(t);
				}
			}
		}
		
		try {
			OutputStream stream=null;
			// Same save steps as saveJson: directories are created, then the workbook is written
			// to folder plus backslash plus fileName.
			String fileName=object.getString("fileName");
			  File fpath = new File(filePath);
			  if(!fpath.exists())
			  	fpath.mkdirs();
			 filePath=filePath+"\\"+fileName;
			  stream = new FileOutputStream(filePath);
			wb.write(stream);
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	/**
	 * Reads one component workbook from a fixed path and prints fields of each "comList" row, one
	 * per line.
	 */
	public static  void  main(String  arg[]){
		TestCaseExcel a=new TestCaseExcel();
		try {
			List list = (List) a.readJsonObject("D:\\workspace\\work6\\.metadata\\.plugins\\org.eclipse.wst.server.core\\tmp1\\webapps\\TestLab\\scm\\Test1\\r\\r\\COM_r.xls").get("comList");
			Map vo;
			for(int i=0; i<list.size();i++)
			{
				vo=(Map) list.get(i);
				// Prints the first eight component columns; DATANAME and VERSION are not printed.
				System.out.println(vo.get(componentColumns[0]));
				System.out.println(vo.get(componentColumns[1]));
				System.out.println(vo.get(componentColumns[2]));
				System.out.println(vo.get(componentColumns[3]));
				System.out.println(vo.get(componentColumns[4]));
				System.out.println(vo.get(componentColumns[5]));
				System.out.println(vo.get(componentColumns[6]));
				System.out.println(vo.get(componentColumns[7]));
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public JSONObject createJsonObject(String filePath) throws Exception {
		JSONObject obj=new JSONObject();
				
		HSSFWorkbook wb=null;
		wb = new HSSFWorkbook(new FileInputStream(filePath));
		HSSFSheet sheet=wb.getSheetAt(0);
		if(sheet==null){
			return obj;//无sheet
		}
		int index=1;
		HSSFRow row=sheet.getRow(index);
		List temp=new FastList();
		while(null!=row){
			Map map=new HashMap();
			int vi=0;
			int ci=0;
			for(int i=0;i<itemColumns.length;i++){
				String value=this.getCellString(sheet,index,ci++);
				value=value==null?"":value;
				map.put(itemColumns[vi++],value);
			}
			temp.add(map);
			//读取下一行
			index++;
			row=sheet.getRow(index);
		}
		// Stored before sheet 1 is fetched, so the items survive an early return from the next
		// step.
		obj.put("itemsList", temp);
		//读取Sheet2页
		sheet=wb.getSheetAt(1);
		if(sheet==null){
			return obj;//无sheet
		}
		index=1;
		row=sheet.getRow(index);
		temp=new FastList();
		while(null!=row){
			Map map=new HashMap();
			int vi=0;
			int ci=0;
			for(int i=0;i<valueColumns.length;i++){
				String value=this.getCellString(sheet,index,ci++);
				value=value==null?"":value;
				map.put(valueColumns[vi++],value);
			}
			temp.add(map);
			//读取下一行
			index++;
			row=sheet.getRow(index);
		}
		obj.put("valueList", temp);
		return obj;
	}

	@Override
	public void writeJsonFile(JSONObject object,String filePath) throws Exception {
		int k=0,m=0;
		HSSFWorkbook wb=new HSSFWorkbook(); 
		HSSFSheet sheet1=wb.createSheet();
		HSSFSheet sheet2=wb.createSheet();
		//		 workbook按sheet的顺序设置sheet的名字
        for(int i=0;i<itemSheetNames.length;i++){
        	wb.setSheetName(i, itemSheetNames[i]);
        }
        for(int i=0;i<20;i++){
        	sheet1.setColumnWidth(i, 6000);
        	sheet2.setColumnWidth(i, 6000);
        }
        {
        	HSSFRow row;
    		HSSFCell cell;
    		HSSFRichTextString t;
    		int j;
        	row=null;cell=null;
        	
        	row=sheet1.createRow(m);
    		for(j=0; j<itemColumns.length; j++)
    		{
    			cell=row.createCell(j);
    			t=new HSSFRichTextString(itemColumns[j]);
    			cell.setCellValue(t);
    		}
    		// A missing "itemsList" yields null here and fails at size().
    		List list=(List) object.get("itemsList");
    		Map vo;
    		for(int i=0; i<list.size();i++)
    		{
    			vo=(Map) list.get(i);
    			
    			m++;
    			row=sheet1.createRow(m);
    			cell=null;
    			int c=0;
    			for(j=0; j<itemColumns.length; j++)
    			{
    				cell=row.createCell(c);
    				c++;
    				t=new HSSFRichTextString(vo.get(itemColumns[j]).toString());
    				cell.setCellValue(t);
    			}
    		}
        }
        //sheet2
		{
			int j;
			HSSFRow row=null;
			HSSFCell cell=null;
			HSSFRichTextString t=null;
			row=sheet2.createRow(k);
			for(j=0; j<valueColumns.length; j++)
			{
				cell=row.createCell(j);
				t=new HSSFRichTextString(valueColumns[j]);
				cell.setCellValue(t);
			}
			// A missing "valueList" fails the same way at size().
			List list=(List) object.get("valueList");
			Map vo;
			for(int i=0; i<list.size();i++)
			{
				vo=(Map) list.get(i);
				
				k++;
				row=sheet2.createRow(k);
				cell=null;
				int c=0;
				for(j=0; j<valueColumns.length; j++)
				{
					cell=row.createCell(c);
					c++;
					// A null value is written as empty text.
					Object ojb= vo.get(valueColumns[j]);
					if(ojb==null){
						t=new HSSFRichTextString(CommonUtils.trimOrDefault((String)ojb, ""));
					}else{
						t=new HSSFRichTextString(vo.get(valueColumns[j]).toString());
					}
					cell.setCellValue(t);
				}
			}
		}
		
		try {
			// fileName is read before any directory is created, so a missing entry fails without
			// touching the file system.
			String fileName=object.getString("fileName");
			  File fpath = new File(filePath);
			  if(!fpath.exists())fpath.mkdirs();
			 filePath=filePath+"\\"+fileName;
			// The stream opened here is passed to write and then closed.
			OutputStream stream=new FileOutputStream(filePath);
			wb.write(stream);
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	@Override
	public JSONObject readCaseWorkbook(String workPath) throws Exception {
		JSONObject obj=new JSONObject();
		HSSFWorkbook wb=null;
		wb = new HSSFWorkbook(new FileInputStream(workPath));
	        {
	        	// Each early return leaves obj holding only the lists read so far.
	        	HSSFSheet sheet=wb.getSheetAt(0);
	        	if(sheet==null){
	        		return obj;//无sheet
	        	}
	        	
//	    		 读取Sheet1页
	        	int index=1;
	        	HSSFRow row=sheet.getRow(index);
	            List temp =new FastList();
	    		while(null!=row){
	    			Map map=new HashMap();
	    			int vi=0;
	    			int ci=0;
	    			for(int i=0;i<caseColumns.length;i++){
	    				String value=this.getCellString(sheet,index,ci++);
	    				value=value==null?"":value;
	    				map.put(caseColumns[vi++],value);
	    			}
	    			temp.add(map);
//	    			 读取下一行
	    			index++;
	    			row=sheet.getRow(index);
	    		}
	    		// Stored before sheet 1 is fetched, so earlier lists stay in the result.
	    		obj.put("caseList", temp);
//	    		 读取Sheet2页
	    		sheet=wb.getSheetAt(1);
	        	if(sheet==null){
	        		return obj;//无sheet
	        	}
	        	index=1;
	        	row=sheet.getRow(index);
	        	temp=new FastList();
	    		while(null!=row){
	    			Map map=new HashMap();
	    			int vi=0;
	    			int ci=0;
	    			// Child rows use caseChildColumns, 13 cells, whatever the width of sheet 0.
	    			for(int i=0;i<caseChildColumns.length;i++){
	    				String value=this.getCellString(sheet,index,ci++);
	    				value=value==null?"":value;
	    				map.put(caseChildColumns[vi++],value);
	    			}
	    			temp.add(map);
//	    			 读取下一行
	    			index++;
	    			row=sheet.getRow(index);
	    		}
	    		obj.put("childList", temp);
//	    		 读取Sheet3页
	    		sheet=wb.getSheetAt(2);
	        	if(sheet==null){
	        		return obj;//无sheet
	        	}
	        	index=1;
	        	row=sheet.getRow(index);
	        	temp=new FastList();
	    		while(null!=row){
	    			Map map=new HashMap();
	    			int vi=0;
	    			int ci=0;
	    			// Dependency rows take 5 cells each.
	    			for(int i=0;i<depColumns.length;i++){
	    				String value=this.getCellString(sheet,index,ci++);
	    				value=value==null?"":value;
	    				map.put(depColumns[vi++],value);
	    			}
	    			temp.add(map);
//	    			 读取下一行
	    			index++;
	    			row=sheet.getRow(index);
	    		}
	    		obj.put("depList", temp);
//	    		 读取Sheet4页
	    		sheet=wb.getSheetAt(3);
	        	if(sheet==null){
	        		return obj;//无4号sheet
	        	}
	        	index=1;
	        	row=sheet.getRow(index);
	        	temp=new FastList();
	    		while(null!=row){
	    			Map map=new HashMap();
	    			int vi=0;
	    			int ci=0;
	    			// IO rows take 8 cells each.
	    			for(int i=0;i<ioColumns.length;i++){
	    				String value=this.getCellString(sheet,index,ci++);
	    				value=value==null?"":value;
	    				map.put(ioColumns[vi++],value);
	    			}
	    			temp.add(map);
//	    			 读取下一行
	    			index++;
	    			row=sheet.getRow(index);
	    		}
	    		obj.put("ioList", temp);
//	    		 读取Sheet5页
	    		sheet=wb.getSheetAt(4);
	        	if(sheet==null){
	        		return obj;//无sheet
	        	}
	        	index=1;
	        	row=sheet.getRow(index);
	        	temp=new FastList();
	    		while(null!=row){
	    			Map map=new HashMap();
	    			int vi=0;
	    			int ci=0;
	    			// Review rows take 8 cells each, the last sheet saveMap writes.
	    			for(int i=0;i<reviewColumns.length;i++){
	    				String value=this.getCellString(sheet,index,ci++);
	    				value=value==null?"":value;
	    				map.put(reviewColumns[vi++],value);
	    			}
	    			temp.add(map);
//	    			 读取下一行
	    			index++;
	    			row=sheet.getRow(index);
	    		}
	    		obj.put("reviewList", temp);
	    		
	        }
		 
		return obj;
	}

	@Override
	public void saveMap(Map sheetDatas,String filePath) throws Exception {
		// m numbers rows on sheet1; k is reused for sheets 2 to 5 and reset before each one.
		int k = 0, m = 0;
		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet1 = wb.createSheet();
		HSSFSheet sheet2 = wb.createSheet();
		HSSFSheet sheet3 = wb.createSheet();
		HSSFSheet sheet4 = wb.createSheet();
		HSSFSheet sheet5 = wb.createSheet();
		// workbook按sheet的顺序设置sheet的名字
		for (int i = 0; i < caseSheetNames.length; i++) {
			wb.setSheetName(i, caseSheetNames[i]);
		}
		{
			HSSFRow row;
			HSSFCell cell;
			HSSFRichTextString t;
			int j;
			row = null;
			cell = null;

			row = sheet1.createRow(m);
			for (j = 0; j < caseColumns.length; j++) {
				// Widths are set column by column while the header is written, so each sheet
				// widens exactly as many columns as it has.
				sheet1.setColumnWidth(j, 6000);
				cell = row.createCell(j);
				t = new HSSFRichTextString(caseColumns[j]);
				cell.setCellValue(t);
			}
			List list = (List)sheetDatas.get("caseList");
			Map vo;
			for (int i = 0; i < list.size(); i++) {
				vo = (Map) list.get(i);

				m++;
				row = sheet1.createRow(m);
				cell = null;
				int c = 0;
				for (j = 0; j < caseColumns.length; j++) {
					cell = row.createCell(c);
					c++;
					// A missing key and a null value both end up as an empty cell.
					t = new HSSFRichTextString((vo.get(caseColumns[j]) != null) ? vo.get(caseColumns[j]).toString()
							: "");
					cell.setCellValue(t);
				}
			}
		}

		{
			int j;
			HSSFRow row = null;
			HSSFCell cell = null;
			HSSFRichTextString t = null;
			row = sheet2.createRow(k);
			for (j = 0; j < caseChildColumns.length; j++) {
				sheet2.setColumnWidth(j, 6000);
				cell = row.createCell(j);
				t = new HSSFRichTextString(caseChildColumns[j]);
				cell.setCellValue(t);
			}
			// Rows from "childList" go to sheet2 under the caseChildColumns header.
			List list = (List)sheetDatas.get("childList");
			Map vo;
			for (int i = 0; i < list.size(); i++) {
				vo = (Map) list.get(i);

				k++;
				row = sheet2.createRow(k);
				cell = null;
				int c = 0;
				for (j = 0; j < caseChildColumns.length; j++) {
					cell = row.createCell(c);
					c++;
					Object ojb=vo.get(caseChildColumns[j]);
					t = new HSSFRichTextString((ojb != null) ? ojb.toString() : "");
					cell.setCellValue(t);
				}
			}
		}

		{
			int j;
			HSSFRow row = null;
			HSSFCell cell = null;
			HSSFRichTextString t = null;
			// k still holds sheet2's last row index, so it must go back to 0 or the header would
			// land below that row.
			k = 0;
			row = sheet3.createRow(k);
			for (j = 0; j < depColumns.length; j++) {
				sheet3.setColumnWidth(j, 6000);
				cell = row.createCell(j);
				t = new HSSFRichTextString(depColumns[j]);
				cell.setCellValue(t);
			}
			List list = (List)sheetDatas.get("depList");
			Map vo;
			for (int i = 0; i < list.size(); i++) {
				sheet4.setColumnWidth(i, 6000);
				sheet5.setColumnWidth(i, 6000);
				vo = (Map) list.get(i);

				k++;
				row = sheet3.createRow(k);
				cell = null;
				int c = 0;
				for (j = 0; j < depColumns.length; j++) {
					cell = row.createCell(c);
					c++;
					Object ojb=vo.get(depColumns[j]);
					t = new HSSFRichTextString((ojb != null) ? ojb.toString() : "");
					cell.setCellValue(t);
				}
			}
		}

		{
			int j;
			HSSFRow row = null;
			HSSFCell cell = null;
			HSSFRichTextString t = null;
			// Reset again, for the same reason, before sheet4 is filled.
			k = 0;
			row = sheet4.createRow(k);
			for (j = 0; j < ioColumns.length; j++) {
				sheet4.setColumnWidth(j, 6000);
				cell = row.createCell(j);
				t = new HSSFRichTextString(ioColumns[j]);
				cell.setCellValue(t);
			}
			List list = (List)sheetDatas.get("ioList");
			Map vo;
			for (int i = 0; i < list.size(); i++) {
				vo = (Map) list.get(i);

				k++;
				row = sheet4.createRow(k);
				cell = null;
				int c = 0;
				for (j = 0; j < ioColumns.length; j++) {
					cell = row.createCell(c);
					c++;
					Object ojb=vo.get(ioColumns[j]);
					t = new HSSFRichTextString((ojb != null) ? ojb.toString() : "");
					cell.setCellValue(t);
				}
			}
		}

		{
			int j;
			HSSFRow row = null;
			HSSFCell cell = null;
			HSSFRichTextString t = null;
			// Reset again before the review sheet.
			k = 0;
			row = sheet5.createRow(k);
			for (j = 0; j < reviewColumns.length; j++) {
				sheet5.setColumnWidth(j, 6000);
				cell = row.createCell(j);
				t = new HSSFRichTextString(reviewColumns[j]);
				cell.setCellValue(t);
			}
			List list = (List)sheetDatas.get("reviewList");
			Map vo;
			for (int i = 0; i < list.size(); i++) {
				vo = (Map) list.get(i);

				k++;
				row = sheet5.createRow(k);
				cell = null;
				int c = 0;
				for (j = 0; j < reviewColumns.length; j++) {
					cell = row.createCell(c);
					c++;
					Object ojb=vo.get(reviewColumns[j]);
					t = new HSSFRichTextString((ojb != null) ? ojb.toString() : "");
					cell.setCellValue(t);
				}
			}
		}
		try {
			OutputStream stream = null;
			// The name is read through Map.get and toString, so a missing "fileName" throws
			// NullPointerException.
			String fileName = sheetDatas.get("fileName").toString();
			File fpath = new File(filePath);
			if (!fpath.exists())
				fpath.mkdirs();
			// The file name is joined to the folder with a backslash, as in the other writers.
			filePath = filePath + "\\" + fileName;
			stream = new FileOutputStream(filePath);
			wb.write(stream);
			// Flushes buffered bytes before close; exceptions are printed and rethrown below.
			stream.flush();
			stream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	
}
