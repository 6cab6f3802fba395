/*
 * Converts test cases between JSON and a single-sheet spreadsheet. Export builds a header of case
 * name, component-name columns and component item names, then writes each case's case_id and v0,
 * v1… values, leaving the component-name columns empty. Import reads the first sheet from row 1 up
 * to the first missing row and skips the component columns listed in comExistColumn. It collects
 * duplicate, over-long and forbidden-character case names into an HTML message, and returns the
 * cases only when it found no such error.
 */
package com.ixvavex.testcenter.service.impl;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class CaseExcelConverter {
	/**
	 * The last element of columnsNameList must be a Map from component key to name; every other
	 * element is a List whose last entry is that key and whose earlier entries are String arrays
	 * with the column title at index 0.
	 */
	public void exportCasesToExcel(JSONObject jsonObject,List columnsNameList){
		List index=new ArrayList();
		HSSFWorkbook wb= new HSSFWorkbook();
		HSSFSheet s1 = wb.createSheet();
		Map comNameMap=null;
		String key="";
		JSONArray jsonArray=null;
		String fileName="";
		List r=null;
		int temp=0;
		int flag=0;
		//写列头
		HSSFRow head = s1.createRow(0);
		writeCell(head,"用例名",temp++);//用例名
		if(columnsNameList!=null&&columnsNameList.size()>0){
			comNameMap=(Map) columnsNameList.get(columnsNameList.size()-1);
			for(int i=0;i<columnsNameList.size()-1;i++){
				r=(List) columnsNameList.get(i);
				key=r.get(r.size()-1).toString();
				if(comNameMap.get(key)!=null){//写组件名
					index.add(temp);
					writeCell(head, "组件："+comNameMap.get(key).toString(), temp++);
					// Removing the key makes a component's name column appear only before its
					// first group, even if later groups share the key.
					comNameMap.remove(key);
				}
				for(int j=0;j<r.size()-1;j++){//写组件项名
					writeCell(head, ((String[])r.get(j))[0], temp++);
				}
			}
		}
		jsonArray = JSONArray.fromObject(jsonObject.getString("data"));//创建数据json

		fileName = jsonObject.getString("fileName");	//导出文件路径
		
		int l=0;
		int start = 1;
		int k=0;
		for (int i = 0; i < jsonArray.size(); i++) {//写数据
			k=0;
			HSSFRow head1 = s1.createRow(start++);
			JSONObject jsonObject2 = jsonArray.getJSONObject(i);
			// This count assumes the object holds only case_id and v-keys; e.g. index [1] and keys
			// case_id, v0, v1 give len 4, so case_id goes to column 0, column 1 is skipped, and v0
			// and v1 go to columns 2 and 3.
			int len=jsonObject2.size()+index.size();
			for(int t=0;t<len;t++){
				if((t)==0)//写用例名
					writeCell(head1,jsonObject2.getString("case_id"),t);
				else{
					for(l=0;l<index.size();l++){
						if(t==Integer.valueOf(index.get(l).toString())){	//组件名 跳过
							flag=1;
							break;
						}
					}	
					if(flag==0)	//写数据
						writeCell(head1,jsonObject2.getString("v"+(k++)),t);
					flag=0;
				}
			}
		}
		// Write errors are only printed; the method returns normally either way.
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(fileName);
			wb.write(fOut);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fOut != null){
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns null if the first sheet is missing, and an empty object if the file cannot be opened
	 * or read.
	 */
	public JSONObject importCasesFromExcel(JSONObject jsonObject){
		JSONObject result=new JSONObject();
		int cl=0;
		HSSFRow r=null;
		HSSFWorkbook wb = null;
		HSSFSheet sheet=null;
		
		String cellName="";
		String fileName="";
		int rowCount = 1;
		Set keyValues=null;
		List list=new ArrayList();
		StringBuffer doubleBuffer=new StringBuffer();
		StringBuffer lenBuffer=new StringBuffer();
		StringBuffer charBuffer=new StringBuffer();
		List errorRow=null;
		JSONObject jsonObject1=null;
		HashMap<String, List> rowMap= new HashMap<String, List>();
		try {
			fileName=jsonObject.getString("realFilePath");
			FileInputStream fileStream=new FileInputStream(fileName);
			try {
				wb=new HSSFWorkbook(fileStream);
			} finally {
				fileStream.close();
			}
			
			sheet=wb.getSheetAt(0);
			if(sheet==null){
				return null;
			}
			
			r=sheet.getRow(rowCount);
			cl = jsonObject.getInt("columnlen");
			String[] bz=jsonObject.getString("comExistColumn").split("~");
			
			// bz[0] is ignored; the later entries are column indexes of component names. The total
			// is columnlen + bz.length; e.g. columnlen 3 and "x~2" give 5, so columns 1–4 are
			// scanned.
			cl = cl + (bz.length - 1) + 1;
			doSchedule:while(r != null){	//循环遍历每一行 
				jsonObject1=new JSONObject();
				list.add(jsonObject1);
				cellName=readCellString(r,0);
				if(cellName==null)
					cellName="";
				//记录哪些行重复
				if(rowMap.get(cellName)==null){	//map中不存在 记录此行
					errorRow=new ArrayList();
					errorRow.add(rowCount+1);
					rowMap.put(cellName,errorRow);
				}else if(rowMap.get(cellName)!=null){//map中存在
					if(doubleBuffer.length()==0)
						doubleBuffer.append("用例名存在重复:<br/>");
					errorRow=rowMap.get(cellName);
					errorRow.add(rowCount+1);
					// A duplicate row leaves an empty object in list and is otherwise skipped.
					rowCount++;
					r = sheet.getRow(rowCount);
					continue doSchedule;
				}
				if(cellName.length()>30){
					if(lenBuffer.length()==0)
						lenBuffer.append("用例名超过30字符，行号：<br/>");
					lenBuffer.append("行号："+(rowCount+1));
					// An over-long name stops reading at once, so later rows are neither checked
					// nor recorded.
					break doSchedule;
				}
				if(ForbidChar(cellName)){
					if(charBuffer.length()==0)
						charBuffer.append("用例组节点有非法字符：<br/>");
					charBuffer.append("行号："+(rowCount+1)+" 用例名："+cellName+"<br/>");
				}
				// Once any error has been seen, later rows are still checked, but their values are
				// not copied.
				if(lenBuffer.length()==0&&charBuffer.length()==0&&doubleBuffer.length()==0){
					jsonObject1.put("case_id", cellName);
					jsonObject1.put("case_pk_id", 0);
					int k=0;
					boolean sflag=false;
					for(int i=1;i<cl;i++){//循环一行中每一列cl=该行组件数+数据列数
						doSchedule2:for(int j=1;j<bz.length;j++){
							if(i==Integer.parseInt(bz[j])){
								sflag=true;
								break doSchedule2;
							}	
						}
						// k advances only for columns that are read, so the v-keys stay
						// consecutive; with bz "x~2", column 1 becomes v0, column 3 becomes v1 and
						// column 4 becomes v2.
						if(!sflag){
							putCellValue(jsonObject1, r, i, k++);
						}else{
							sflag=false;
						}
					}
				}
				rowCount++;
				r = sheet.getRow(rowCount);
			}// end of row while-loop
			
			keyValues=rowMap.entrySet();	//判断是否有重复用例名，如有则记录
			for (Iterator it = keyValues.iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				List lt = (List)entry.getValue(); 
				if(lt.size()>1){
					if(doubleBuffer.length()==0)
						doubleBuffer.append("导入文件用例名存在重复：<br/>");
					doubleBuffer.append("用例名："+entry.getKey()+" ").append("行号：");
					for(int i=0;i<lt.size();i++){
						doubleBuffer.append((lt.get(i))+"、");
					}
					doubleBuffer.deleteCharAt(doubleBuffer.length()-1).append("<br/>");
				}
			}
			
			// The message lists duplicates, then length errors, then character errors; any text at
			// all means failure.
			doubleBuffer.append(lenBuffer).append(charBuffer);
			//返回错误信息
			if(doubleBuffer.length()>0){
				result.put("info","fail");
				result.put("mes", doubleBuffer.toString());
			}else{	//无错误
				result.put("info","success");
				result.put("mes", list);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	private void putCellValue(JSONObject jsonObject1, HSSFRow row, int t, int k) {
		HSSFCell c=row.getCell(t);
		if(c == null){
			jsonObject1.put("v"+k, "");
		}else{
			String aa=cellToString(c);
			jsonObject1.put("v"+k, aa);
		}
	}

	//获取指定单元格的字符串
	private String readCellString(HSSFRow row,int cellIndex){
		HSSFCell c=row.getCell(cellIndex);
		if(c == null){
			return null;
		}
		return cellToString(c);
	}

	private String cellToString(HSSFCell c) {
		String str = "";
		
		switch (c.getCellType()) {
		case HSSFCell.CELL_TYPE_BLANK:
			str = "";
			break;
		case HSSFCell.CELL_TYPE_BOOLEAN:
			str = String.valueOf(c.getBooleanCellValue());
			break;
		case HSSFCell.CELL_TYPE_ERROR:
			str = String.valueOf(c.getErrorCellValue());
			break;
		case HSSFCell.CELL_TYPE_FORMULA:
			// Formula cells give the formula text, not its computed value.
			str = c.getCellFormula();
			break;
		case HSSFCell.CELL_TYPE_NUMERIC:
			//当该cell类型为Date时
			 if (HSSFDateUtil.isCellDateFormatted(c)) {
	                //用于转化为日期格式
	                Date d = c.getDateCellValue();
	                // Date cells are formatted in the JVM's default locale.
	                str= d.toLocaleString();
	            }
			 else
				 str=numberToString(c.getNumericCellValue());
			break;
		case HSSFCell.CELL_TYPE_STRING:
			str = c.getRichStringCellValue().getString();
			break;
		
		}
		return str;
	}
	//处理double类型转换成string，整数值去掉末尾的".0"
	private static String numberToString(double d){
		String str="";
		String s=String.valueOf(d);
		try {
			// Only values that print with one trailing ".0" lose it: 5.0 gives "5", 5.25 stays
			// "5.25", and 1.0E10 stays as printed because the dot is not followed by a single
			// final digit.
			if(s.contains(".0")&&s.length()==s.indexOf(".")+2){
				str=String.valueOf(Integer.valueOf((int)d));
			}else{
				str=s;
			}
		}catch (Exception e) { str=s; }
		return str;
	}
	//写入单元格文本
	private void writeCell(HSSFRow head, String str,int index){
		HSSFCell c = head.createCell(index++);
		HSSFRichTextString richHead = new HSSFRichTextString(str);
		c.setCellValue(richHead);
	}
	
	//检查非法字符
	private boolean ForbidChar(String cellName) {
		// An empty name counts as forbidden, so a row with a blank first cell is reported as an
		// error.
		if(cellName.length() == 0)
			return true;
		if(cellName.contains("!")||cellName.contains("%")||cellName.contains("?")||cellName.contains(">")||cellName.contains("<")||cellName.contains("*")||cellName.contains("|")||cellName.contains("/")||cellName.contains("\\")||cellName.contains("'")||cellName.contains("\"")||cellName.contains("~"))
			return true;
		else
		return false;
	}
}
