/*
 * Moves dictionary-style records between the data service and spreadsheets, and wraps query and
 * update calls for callers. listGridRows writes each item row followed by one row per value.
 * containsRow reads that same layout back, treating a row with a blank first cell as a value of
 * the item above it. The other methods parse string arguments into ids and types, call the shared
 * dataService, and turn the results into maps or "success"/"failure" strings, catching most
 * exceptions.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.model.ItemSummary;
import com.ralrivo.tc.model.PageEntry;
import com.ralrivo.tc.model.ResultHolder;
import com.ixvavex.testcenter.service.MachineService;
import com.ixvavex.testcenter.excel.CellValueReader;
import com.ixvavex.testcenter.service.inter.TcGridService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public abstract class AbstractDictServiceImpl implements TcGridService {
	/**
	 * Looked up once when an instance is built; every method below that reaches data goes through
	 * this one service.
	 */
	protected MachineService dataService = ModuleLocator.getInstance()
			.getMachineService();
	Logger logger6 = Logger.getLogger(AbstractDictServiceImpl.class);

	public List listCaseTypes(String machineId, String machineName)
			throws Exception {
		return null;
	}
	
	/**
	 * 将数据项及其值导出到Excel文件
	 * @param machineType 数据机类型
	 * @param sheetname 页面传过来sheetName
	 * @param savePath 导出文件路径
	 */
	public List listGridRows(String machineType, String sheetname, String savePath) throws Exception {
		// Columns 0–2 describe an item and columns 3–5 describe one of its values.
		String[] title={"数据项名称","数据项描述","数据类型","值","值类型","描述"};
		HSSFWorkbook workbook = new HSSFWorkbook();//创建一个excel文档写入
		HSSFSheet sheet = workbook.createSheet(sheetname);//创建一个sheet页  
		sheet.setDefaultColumnWidth((short) 15);//设置默认列宽
		// This style is used only on row 0; value cells get style2, and it is set only on column 0
		// of item rows.
		HSSFCellStyle style = createHeaderStyle(workbook);
		HSSFRow  row = sheet.createRow(0);  
	    for (short  i= 0; i < title.length;i++) {
	    	HSSFCell  cell = row.createCell(i);  
            cell.setCellStyle(style);  
            HSSFRichTextString text = new HSSFRichTextString(title[i]);	
            cell.setCellValue(text);		//写入列头
		}
		// One row counter is shared by item rows and value rows, so each value lands directly
		// under its item; e.g. item A with two values and item B with none fill rows 1, 2, 3 and
		// 4.
		int f= 0;
		// machineType must parse as an int, or NumberFormatException reaches the caller; the
		// entity's count is the key used to list its items.
		ItemSummary machine = dataService.findMachineEntity(sheetname,Integer.valueOf(machineType));
		List results=dataService.listMachinesByType(machine.getCount()) ;	//查询出记录集
		List item=null;
		HSSFRow rows = null;
		HSSFCell cel = null;
		 
		HSSFCellStyle style2 = createValueStyle(workbook);
		for (int i = 0; i < results.size(); i++  ) { //循环写入行  
	    	String name=((ResultHolder)results.get(i)).getNameFilter();
	    	String desc=((ResultHolder)results.get(i)).getTagFilter();
	    	String count=String.valueOf(((ResultHolder)results.get(i)).getFlagCount());
	    	f++;
	    	rows =sheet.createRow((short) f);//写入数据项行
		    cel = rows.createCell(0);
		    cel.setCellStyle(style2);
			cel.setCellValue(new HSSFRichTextString(name));
			cel = rows.createCell(1);
			cel.setCellValue(new HSSFRichTextString(desc));
			cel = rows.createCell(2);
			cel.setCellValue(new HSSFRichTextString(count));
			// startIndex serves as the item id when its values are loaded.
			int id=((ResultHolder)results.get(i)).getStartIndex();
	    	item=dataService.listMachineRows(id);
	    	String val="";
	    	String valtype="";
	    	String valdesc="";
	    	for (int j = 0; j < item.size(); j++  ) {	//循环写入该数据项的值  
	    		// Each value map needs non-null "value", "valueType" and "valueDesc" entries;
	    		// otherwise toString throws and the export stops before any file is written.
	    		val=((Map)item.get(j)).get("value").toString();
	    		valtype=((Map)item.get(j)).get("valueType").toString();
	    		valdesc=((Map)item.get(j)).get("valueDesc").toString();
	    		f++;
				rows =sheet.createRow((short) f);//每个值单独占一行
				cel = rows.createCell(3);
				cel.setCellValue(new HSSFRichTextString(val));
				cel = rows.createCell(4);
				cel.setCellValue(new HSSFRichTextString(valtype));
				cel = rows.createCell(5);
				cel.setCellValue(new HSSFRichTextString(valdesc));
	    	}
	    }
	    // The whole workbook is built in memory and written only here; closing in finally releases
	    // the file even if writing fails. The method returns null, not a list.
	    FileOutputStream os = new FileOutputStream(savePath);    
	    try {
	    	workbook.write(os);  
	    } finally {
	    	os.close();
	    }
		return null;
	}
	//头信息样式
	private HSSFCellStyle createHeaderStyle(HSSFWorkbook wb){
		HSSFCellStyle style = wb.createCellStyle();  
        style.setFillForegroundColor((short) 40);  
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);  
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);  
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);  
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);  
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);  
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);  
  
        HSSFFont font = wb.createFont();  
        font.setColor((short) 20);  
        font.setFontHeightInPoints((short) 12);  
        font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);  
        style.setFont(font);  
        return style;
	}
	//值的样式
	private HSSFCellStyle createValueStyle(HSSFWorkbook wb){
		HSSFCellStyle style = wb.createCellStyle();  
        style.setFillForegroundColor((short) 43);  
        style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);  
        style.setBorderBottom(HSSFCellStyle.BORDER_THIN);  
        style.setBorderLeft(HSSFCellStyle.BORDER_THIN);  
        style.setBorderRight(HSSFCellStyle.BORDER_THIN);  
        style.setBorderTop(HSSFCellStyle.BORDER_THIN);  
        style.setAlignment(HSSFCellStyle.ALIGN_CENTER);  
        style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
        HSSFFont font = wb.createFont();  
        font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);  
        style.setFont(font);  
        return style;
	}

	public List listRowsByKey(String machineName,String keyWord,String machineType) {
		List result=new ArrayList();
		try{
			ItemSummary machine = dataService.findMachineEntity(machineName,Integer.valueOf(machineType));
			int count=machine.getCount();
			ResultHolder  holder=null;
		   	List results=null;
		   	// A null or empty keyword lists every item on the entity's page; any other keyword
		   	// narrows the search by range.
		   	if(keyWord==null||"".equals(keyWord))
		    	results=dataService.listMachinesPage(count,Integer.valueOf(machineType)) ;
		   	else
		   		results=dataService.listMachinesByRange(keyWord,count,Integer.valueOf(machineType));
		    Map map =null;
		    for (int i = 0; i < results.size(); i++  ) { 
		    	holder =(ResultHolder)results.get(i);
		    	map = new HashMap();
		    	map.put("id",holder.getStartIndex());
		    	// Here pageSize holds the owning dictionary's id, so each row costs one more
		    	// lookup to fill dictName.
		    	ItemSummary dictBase= dataService.getMachineById(holder.getPageSize());
		    	map.put("dictId",holder.getPageSize());
		    	map.put("dictName", dictBase.getName());
		    	map.put("name", holder.getNameFilter());
		    	map.put("desc",holder.getTagFilter());
		    	map.put("type", holder.getFlagCount());
		    	result.add(map);
		    }
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns true only when checkMachines accepts the rows of every sheet; any exception, such as
	 * an unreadable file or a non-numeric type, gives false.
	 */
	public boolean containsRow(String machineName, String filePath, String machineType) {
		boolean result=true;
		CellValueReader reader=new CellValueReader();
		try {
			ItemSummary machine = dataService.findMachineEntity(machineName,Integer.valueOf(machineType));
			int count=machine.getCount();
			FileInputStream fStream=null;
			fStream=new FileInputStream(new File(filePath)); 
			HSSFWorkbook workbook;
			try {
				// The stream is closed as soon as parsing ends; all later reads go through the
				// workbook.
				workbook=new HSSFWorkbook(fStream);
			} finally {
				fStream.close();
			}
			int ns= workbook.getNumberOfSheets();
			List caseList=null;	//用例列表
			//循环遍历每一个sheet
			for (int sheetSize = 0; sheetSize < ns; sheetSize++) { 
				HSSFSheet sheet= workbook.getSheetAt(sheetSize);
				int row = sheet.getPhysicalNumberOfRows(); // 得到sheet中全部的行数
				if(row > 0) { 
					dataService.listMachinesPage(count,Integer.valueOf(machineType)).size();
				}
				caseList=new ArrayList();
				ResultHolder holder=null;
				HSSFRow r=null;
				HSSFCell cell=null;
				String str="";
				// Row 0 is the header that listGridRows writes, so reading starts at row 1.
				for (int i = 1; i < row; i++) { 
					r = sheet.getRow(i); // 读取某行的数据，
					cell = r.getCell(0);
					str=cell==null?"":reader.readCell(cell);
					//如果次行第一列单元格值为空，则说明其为属性行
					if(CommonUtils.isBlankOrNull(str)) {
						PageEntry propDO=new PageEntry();
						cell = r.getCell(3);
						propDO.setTitle(cell==null?"":reader.readCell(cell));
						cell = r.getCell(4);
						// A missing value-type cell defaults to "0", while the other missing cells
						// default to empty.
						propDO.setContent(cell==null?"0":reader.readCell(cell));
						cell = r.getCell(5);
						propDO.setUrl(cell==null?"":reader.readCell(cell));
						holder.getItems().add(propDO);//属性归入上一个数据项
					}else{	//否则为数据项行 
						holder=new ResultHolder();
						holder.setPageSize(count);
						holder.setNameFilter(str);
						cell = r.getCell(1);
						holder.setTagFilter(cell==null?"":reader.readCell(cell));
						cell = r.getCell(2);
						// The text read from column 2 must parse as an int, or the check returns
						// false.
						holder.setFlagCount(cell==null?0:Integer.valueOf(reader.readCell(cell)));
						caseList.add(holder);
					}
				}// end of for-i
				// checkMachines is the first operand, so every sheet is still checked after an
				// earlier sheet fails; the result is the AND over all sheets.
				result=dataService.checkMachines(caseList, machineType) && result;	
			}//end of for-sheetSize
		} catch (Exception e) {
			result=false;
		}
		return result;
	}
	
	public List listCasesByNames(String machineId, String[] machineName) {
		List result=new ArrayList();
		return result;
	}
	
	/**
	 * machine holds name, tag, flag count and page size in that order; each items entry gives
	 * content, title and url at indexes 1–3, and index 0 is not read.
	 */
	public String joinRows(String[] machine, String[][] items, String type) {
		ResultHolder dict=new ResultHolder();
		dict.setNameFilter(machine[0]);
		dict.setTagFilter(machine[1]);
		// This parse sits outside the try, so a non-numeric machine[2] throws to the caller
		// instead of returning "failure".
		dict.setFlagCount(Integer.valueOf(machine[2]));
		try{
			dict.setPageSize(Integer.valueOf(machine[3]));
			PageEntry dictBase=null;
		    List list=new ArrayList();
			for(int i=0;i<items.length;i++) {
				String[] item = items[i];
				dictBase=new PageEntry();
				dictBase.setContent(item[1]);
				dictBase.setTitle(item[2]);
				dictBase.setUrl(item[3]);
				list.add(dictBase);
			}
			int count = dataService.insertMachines(dict,list, type);
			return "success";
		}
		catch(Exception e){
			
		}
		return "failure";
	}

	/**
	 * Same input layout as joinRows, but machine[3] is the start index of an existing record, and
	 * the values go to updateMachines with docId.
	 */
	public String joinColumns(String[] machine, String[][] items, String docId) {
		ResultHolder dict=new ResultHolder();
		dict.setNameFilter(machine[0]);
		dict.setTagFilter(machine[1]);
		dict.setFlagCount(Integer.valueOf(machine[2]));
		try{
			dict.setStartIndex(Integer.valueOf(machine[3]));
			PageEntry dictBase=null;
		    List list=new ArrayList();
			for(int i=0;i<items.length;i++) {
				String[] item = items[i];
				dictBase=new PageEntry();
				dictBase.setContent(item[1]);
				dictBase.setTitle(item[2]);
				dictBase.setUrl(item[3]);
				list.add(dictBase);
			}
			dataService.updateMachines(dict,list, docId);
			return "success";
		}
		catch(Exception e){
			
		}
		return "failure";
	}

	public String formatCell(String id, int offset) {
		try{
			List list=new ArrayList();
			// The result reports only parsing: empty pieces are skipped and any non-int piece
			// gives "failure"; e.g. "3,,7" gives "success" and "3,x" gives "failure".
			String str[]=id.split(",");
			for(int i=0;i<str.length;i++) {
				ResultHolder holder = new ResultHolder();
				if("".equals(str[i]))
					continue;
				holder.setStartIndex(Integer.valueOf(str[i]));
				list.add(holder);
			}
			return "success";
		}
		catch(Exception e){
			
		}
		return "failure";
	}

	public List listGridColumns(String id, String type) {
		List results=null;
		ItemSummary  items=null;
		try{
			// The list exists before the lookup, so a bad id or a failed lookup returns an empty
			// list, not null.
			results=new ArrayList();
			Map map = new HashMap();
			items = dataService.findMachineByIdAndName(Integer.valueOf(id),type);
			map.put("dictDesc",items.getDescription());
			results.add(map);
		}
		catch(Exception e){
			
		}
		return results;
	}

	public List listGridCells(String id, String multi) {
		List results=new ArrayList();
		try{
			// Zero is passed as the count here, where listRowsByKey passes the entity's count.
			List items = dataService.listMachinesByRange(id,0,Integer.valueOf(multi));
			Map map = null;
			for (int i = 0; i < items.size(); i++) {
				map = new HashMap();
				map.put("itemsId", ((ResultHolder)items.get(i)).getStartIndex());
				map.put("itemsName", ((ResultHolder)items.get(i)).getNameFilter());
				map.put("itemsDesc", ((ResultHolder)items.get(i)).getTagFilter());
				results.add(map);
			}
			return results;
		}
		catch(Exception e){
			
		}
		return results;
	}

	public List listGridByIndex(int id) throws Exception {
		return dataService.listMachineRows(id);
		
	}

	public String renderGrid(String id, String offset) {
		try{
			// The returned page is discarded; "success" only means the call did not throw.
			dataService.listMachinesPage(Integer.valueOf(id),Integer.valueOf(offset));
		}
		catch(Exception e){
			return "failure";
		}
		return "success";
	}

	public List listGridBySort(String[] multi,String machineName) {
		List results=new ArrayList();
		Map map = new HashMap();
		String flag="success";
		try{
			// machineName is parsed as the type, and multi[0] is the name looked up. Removal
			// happens only when multi[1] equals the stored name, yet "success" is reported even
			// when they differ.
			ItemSummary machine=  dataService.findMachineEntity(multi[0],Integer.valueOf(machineName));
			String desc=machine.getName();
			if(multi[1].equals(desc))
			   dataService.removeMachines(multi);
		}
		catch(Exception e){
			flag="failure";
		}
		map.put("message",flag);
		results.add(map);
		return results;
	}
}
