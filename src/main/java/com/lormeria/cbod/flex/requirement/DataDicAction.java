/*
 * Serves a data-dictionary feature: a tree of dictionary folders, each holding named data items
 * that carry one or more value entries, all scoped by a project id taken from the incoming JSON
 * command. Every read and write goes through the single ModelService field, while this class
 * converts between JSON commands, the service's row maps and ResultHolder/PageEntry objects.
 * Export and import share one preparation step: load the folder maps, give each a slash-joined
 * path with buildDictPath, then match items to folders by that path. Export writes an .xls sheet
 * through Apache POI; import reads the same seven-column layout back and hands new folders and
 * items to mergeModels.
 */
package com.lormeria.cbod.flex.requirement;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;

import com.ralrivo.tc.model.ItemSummary;
import com.ralrivo.tc.model.PageEntry;
import com.ralrivo.tc.model.ResultHolder;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.testcenter.excel.CellValueReader;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.api.ModelService;
import com.lormeria.cbod.flex.dao.impl.DictDataDao;
import com.lormeria.cbod.flex.service.SubmitService;

public class DataDicAction implements SubmitService {

	/**
	 * Single service instance used by every method. Folder rows come back from it as maps with id,
	 * parentId, level, name and path keys. Items come back as ResultHolder objects whose pageSize
	 * holds the owning folder id and whose startIndex holds the item id.
	 */
	private ModelService dictDao = new DictDataDao();

	// 记录日志
	Logger log = Logger.getLogger(com.lormeria.cbod.flex.requirement.DataDicAction.class);

	/**
	 * Returns the service's rows unchanged, wrapped in a JSONArray; missing keys in cmd or service
	 * errors propagate to the caller.
	 */
	public JSONArray queryDataDicTree(JSONObject cmd) throws Exception {
		JSONArray jArray = new JSONArray();
		List<?> items = dictDao.listModelsByKeys(cmd.getString("dictName"), cmd.getString("parentId"), cmd.getString("projectId"));
		for(Object data:items) {
			jArray.add(data);
		}
		return jArray;
	}
	
	/**
	 * On any failure the error is logged and an empty JSONObject is returned, so the catch path
	 * never yields null.
	 */
	public JSONObject queryDataDictByName(JSONObject cmd) {
		JSONObject jsonOb = null;
		try {
			jsonOb = dictDao.getModelJson(cmd.getString("name"), cmd.getString("projectId"));
		} catch (Exception e) {
			log.error(e.getMessage());
			jsonOb = new JSONObject();
			e.printStackTrace();
		}
		return jsonOb;
	}
	
	/**
	 * 导出EXCEL
	 * @param cmd
	 * @throws Exception
	 */
	public void exportDataFile(JSONObject cmd,String language) throws Exception {
		// Writes the items under the folder chosen by dictId to an .xls file: one header row of
		// seven translated labels, then one row per value entry. This column order must match what
		// parseExcel reads back: path, item name, item description, type, value, validity, value
		// description.
		String[] headers = new String[]{LanguageBundle.translate("tcDataDicServiceImpl.dir",language),LanguageBundle.translate("tcDataDicServiceImpl.dataItemName",language),LanguageBundle.translate("tcDataDicServiceImpl.dataItemDesc",language),LanguageBundle.translate("tcDataDicServiceImpl.dataType",language),LanguageBundle.translate("tcDataDicServiceImpl.value",language),LanguageBundle.translate("tcDataDicServiceImpl.valueType",language),LanguageBundle.translate("tcDataDicServiceImpl.desc",language)};
		
        HSSFWorkbook workbook = new HSSFWorkbook();  
		HSSFSheet sheet = workbook.createSheet("sheet");  
		sheet.setDefaultColumnWidth((short)15);
		// 生成一个样式  
		HSSFCellStyle style = createHeaderStyle(workbook);
	    HSSFRow row = sheet.createRow(0);  
	        
		for(short i = 0;i < headers.length;i++){  
			HSSFCell cell = row.createCell(i);  
		    cell.setCellStyle(style);  
		    HSSFRichTextString text = new HSSFRichTextString(headers[i]);  
		    cell.setCellValue(text);  
		}
		
		Object writer = null;
		HSSFCellStyle styleBody = createBodyStyle(workbook);
		// Paths are computed for every folder first, because the captions below are looked up from
		// the path key.
		List<?> dicts = dictDao.listModelsByFilter(cmd);
		for(int i=0; i<dicts.size(); i++) {
			Map<?,?> dictMap = (Map<?,?>)dicts.get(i);
			buildDictPath(dicts, dictMap);
		}
		
		// A dictId of -1 leaves the list empty. Otherwise a level-1 folder with that id is taken
		// alone; if none matches, the id is treated as a container and collectChildDicts gathers
		// the level-1 folders beneath it.
		int dictId = cmd.getInt("dictId");
		List<Object> list = new ArrayList<Object>();
		if(dictId != -1) {
			Map<?,?> dictd = null;
			for(int i=0; i<dicts.size(); i++) {
				Map<?,?> dictMap = (Map<?,?>)dicts.get(i);
				int id =  Integer.parseInt(dictMap.get("id").toString());
				int level =  Integer.parseInt(dictMap.get("level").toString());
				if(dictId == id && level == 1) {
					list.add(dictMap);
					break;
				}
			}
			
			if(list.size() == 0) {
				collectChildDicts(dicts, list, dictId);
			}
		}
		
		// The selected folders reach the service inside cmd itself under dictList, so the caller's
		// cmd is modified by this call.
		cmd.put("dictList", list);
		List<?> items = dictDao.listModelsBySort(cmd);
		for(int i=0; i<items.size(); i++) {
			ResultHolder holder = (ResultHolder)items.get(i);
			// Each item's caption becomes the path of the folder whose id equals its pageSize; an
			// item with no matching folder keeps whatever caption it already had.
			for(int j=0; j<dicts.size(); j++) {
				@SuppressWarnings("unchecked")
				Map<String, Object> dict = (Map<String, Object>)dicts.get(j);
				int id =  Integer.parseInt(dict.get("id").toString());
				if(holder.getPageSize() == id) {
					holder.setCaption(dict.get("path").toString());
				}
				// Only an entry whose level value is the string "0" is removed, and j steps back
				// so the entry that shifts into slot j is still visited. The caption check above
				// runs first, so the current item is compared with an entry before that entry is
				// dropped.
				if("0".equals(dict.get("level"))) {
					dicts.remove(j);
					j-=1;
				}
			}
		}
		
		// k is the sheet row index and advances once per value entry, not once per item: an item
		// with three entries placed at k=1 fills rows 1, 2 and 3, and the next item starts at row
		// 4. Row 0 holds the headers.
		int k = 0;
		for(int i=0; i<items.size(); i++) {
			k += 1;
			ResultHolder holder = (ResultHolder)items.get(i);
			HSSFRow bodyRow = sheet.createRow((short) k);
			HSSFCell cell = bodyRow.createCell(0);
			// Only column 0 receives the body style; the other cells keep the workbook default.
			cell.setCellStyle(styleBody);
			cell.setCellValue(new HSSFRichTextString(holder.getCaption()));
			cell = bodyRow.createCell(1);
			cell.setCellValue(new HSSFRichTextString(holder.getNameFilter()));
			cell = bodyRow.createCell(2);
			cell.setCellValue(new HSSFRichTextString(holder.getTagFilter()));
			cell = bodyRow.createCell(3);
			// The numeric type code is turned back into its translated label; getItemTypeName
			// yields null for a code outside 0 to 7.
			cell.setCellValue(new HSSFRichTextString(getItemTypeName(holder.getFlagCount(), language)));
			String str = "";
			// The first entry shares the item's row; each later entry gets a new row with only
			// columns 4 to 6 filled. An item with no entries still gets a row with columns 0 to 3.
			for(int j=0; j<holder.getItems().size(); j++) {
				if(j == 0) {
					PageEntry entry = (PageEntry)holder.getItems().get(j);
					cell = bodyRow.createCell(4);
					cell.setCellValue(new HSSFRichTextString(entry.getTitle()));
					cell = bodyRow.createCell(5);
					cell.setCellValue(new HSSFRichTextString(getValidityName(entry.getContent(), language)));
					cell = bodyRow.createCell(6);
					str = entry.getUrl();
					cell.setCellValue(new HSSFRichTextString(str));
				}else {
					k += 1;
					PageEntry entry = (PageEntry)holder.getItems().get(j);
					bodyRow = sheet.createRow((short) k);
					cell = bodyRow.createCell(4);
					cell.setCellValue(new HSSFRichTextString(entry.getTitle()));
					cell = bodyRow.createCell(5);
					cell.setCellValue(new HSSFRichTextString(getValidityName(entry.getContent(), language)));
					cell = bodyRow.createCell(6);
					str = entry.getUrl();
					cell.setCellValue(new HSSFRichTextString(str));
				}
			}
		}
		
		// The target comes from cmd.filePath; an existing file at that path is overwritten.
		workbook.write(new FileOutputStream(cmd.getString("filePath")));
	}
	
	/**
	 * Depth-first search that appends every level-1 folder below dictId to list, descending
	 * through folders of any other level. Example: with folders 5 (root), 6 (parent 5, level 0)
	 * and 7 (parent 6, level 1), a call with 5 skips 6 itself, recurses into it and adds 7.
	 * Level-1 folders are treated as leaves and are not searched further.
	 */
	public void collectChildDicts(List<?> dicts, List<Object> list, int dictId) {
		int id;
		int level;
		int pid;
		Map<?,?> dictMap = null;
		for(int i=0; i<dicts.size(); i++) {
			dictMap = (Map<?,?>)dicts.get(i);
			id = Integer.parseInt(dictMap.get("id").toString());
			pid = Integer.parseInt(dictMap.get("parentId").toString());
			level = Integer.parseInt(dictMap.get("level").toString());
			if(dictId == pid && level == 1) {
				list.add(dictMap);
				continue;
			}else if(dictId == pid) {
				collectChildDicts(dicts, list, id);
			}
		}
	}
	
	/**
	 * Maps a stored type code 0 to 7 to its label in the given language. The table is rebuilt on
	 * each call, and any other code returns null. getItemTypeCode is the inverse used on import.
	 */
	public String getItemTypeName(int typeCode, String lang) {
		Map<Integer, String> dataDicTypes = new HashMap<Integer, String>();
		
		dataDicTypes.put(0, LanguageBundle.translate("tcDataDicServiceImpl.number",lang));
		dataDicTypes.put(1, LanguageBundle.translate("tcDataDicServiceImpl.chinese",lang));
		dataDicTypes.put(2, LanguageBundle.translate("tcDataDicServiceImpl.english",lang));
		dataDicTypes.put(3, LanguageBundle.translate("tcDataDicServiceImpl.money",lang));
		dataDicTypes.put(4, LanguageBundle.translate("tcDataDicServiceImpl.number_chinese",lang));
		dataDicTypes.put(5, LanguageBundle.translate("tcDataDicServiceImpl.number_english",lang));
		dataDicTypes.put(6, LanguageBundle.translate("tcDataDicServiceImpl.chinese_english",lang));
		dataDicTypes.put(7, LanguageBundle.translate("tcDataDicServiceImpl.number_chinese_english",lang));
		return dataDicTypes.get(typeCode);
	}
	
	/**
	 * Maps validity codes "0", "1" and "2" to translated labels; any other string, including null,
	 * returns null. getValidityCode performs the reverse lookup.
	 */
	public String getValidityName(String code, String language) {
		Map<String, String> dataDicValTypes = new HashMap<String, String>();
		
		dataDicValTypes.put("0", LanguageBundle.translate("tcDataDicServiceImpl.border",language));
		dataDicValTypes.put("1", LanguageBundle.translate("tcDataDicServiceImpl.invalidate",language));
		dataDicValTypes.put("2", LanguageBundle.translate("tcDataDicServiceImpl.inner",language));
		
		return dataDicValTypes.get(code);
	}
	
	/**
	 * 同步数据目录
	 * @param cmd
	 * @return
	 */
	public JSONObject deleteDictById(JSONObject cmd) {
		// Gathers the folder subtree chosen by dictId, fetches its items and hands both to
		// updateModels. Returns info "success" or, on any exception, the marker set in the catch
		// block; exceptions are logged and not rethrown.
		JSONObject objs = new JSONObject();
		try {
			List<?> dicts = dictDao.listModelsByFilter(cmd);
			for(int i=0; i<dicts.size(); i++) {
				buildDictPath(dicts, (Map<?,?>)dicts.get(i));
			}
			
			// With a specific id the folder itself is added first, whatever its level, followed by
			// its subtree. With -1 the walk starts from parent 0, so all root folders and their
			// contents are collected.
			int dictId = cmd.getInt("dictId");
			List<Object> list = new ArrayList<Object>();
			if(dictId != -1) {
				Map<?,?> dictd = null;
				for(int i=0; i<dicts.size(); i++) {
					Map<?,?> dictMap = (Map<?,?>)dicts.get(i);
					if(dictId == Integer.parseInt(dictMap.get("id").toString())) {
						list.add(dictMap);
						break;
					}
				}
				
				collectDictTree(dicts, list, dictId);
			}else {
				collectDictTree(dicts, list, 0);
			}
						
			cmd.put("dictList", list);
			List<?> items = dictDao.listModelsBySort(cmd);
			
			dictDao.updateModels(list, items, cmd.getInt("projectId"));
			objs.put("info", "success");
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			objs.put("info", "failder");
		}
		
		return objs;
	}
	
	/**
	 * 收集数据目录
	 * @param dicts
	 * @param list
	 * @param dictId
	 */
	public void collectDictTree(List<?> dicts, List<Object> list, int dictId) {
		// Adds every direct child of dictId, whatever its level, and for each level-0 child also
		// adds the level-1 folders below it through collectChildDicts. Example: for root 0 with
		// children 1 (level 0) and 2 (level 1), and folder 3 (parent 1, level 1), listed in the
		// order 1, 2, 3, the list becomes 1, 3, 2. Level-0 folders below the first layer are
		// searched but not themselves added.
		int id;
		int level;
		int pid;
		Map<?,?> dictMap = null;
		for(int i=0; i<dicts.size(); i++) {
			dictMap = (Map<?,?>)dicts.get(i);
			id = Integer.parseInt(dictMap.get("id").toString());
			pid = Integer.parseInt(dictMap.get("parentId").toString());
			level = Integer.parseInt(dictMap.get("level").toString());
			if(dictId == pid) {
				list.add(dictMap);
			}
			
			if(dictId == pid && level == 0) {
				collectChildDicts(dicts, list, id);
				continue;
			}
		}
	}
	
	/**
	 * 设置特规范化 Header
	 * @param workbook
	 * @return
	 */
	private HSSFCellStyle createHeaderStyle(HSSFWorkbook workbook) {  
		// 生成一个样式  
		HSSFCellStyle style = workbook.createCellStyle();  
		// 设置这些样式  
		style.setFillForegroundColor(HSSFColor.SKY_BLUE.index);  
		// Header cells get a solid sky-blue fill, thin borders on all sides, centred text and a
		// bold 12-point violet font. Each call creates a new style and font in the workbook, so
		// exportDataFile builds this once and reuses it for every header cell.
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);  
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);  
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);  
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);  
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);  
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);  
		// 生成一个字体   
		HSSFFont font = workbook.createFont();  
		font.setColor(HSSFColor.VIOLET.index);  
		font.setFontHeightInPoints((short) 12);  
		font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);  
		// 把字体应用到当前的样式  
		style.setFont(font);  
		return style;  
	}
	
	/**
	 * Body style: solid light-yellow fill, thin borders, and text centred both horizontally and
	 * vertically in a normal-weight font.
	 */
	private HSSFCellStyle createBodyStyle(HSSFWorkbook workbook) {  
		// 生成一个样式  
		HSSFCellStyle style = workbook.createCellStyle();  
		// 设置这些样式  
		style.setFillForegroundColor(HSSFColor.LIGHT_YELLOW.index);  
		style.setFillPattern(HSSFCellStyle.SOLID_FOREGROUND);  
		style.setBorderBottom(HSSFCellStyle.BORDER_THIN);  
		style.setBorderLeft(HSSFCellStyle.BORDER_THIN);  
		style.setBorderRight(HSSFCellStyle.BORDER_THIN);  
		style.setBorderTop(HSSFCellStyle.BORDER_THIN);  
		style.setAlignment(HSSFCellStyle.ALIGN_CENTER);  
		style.setVerticalAlignment(HSSFCellStyle.VERTICAL_CENTER);
		// 生成一个字体   
		HSSFFont font = workbook.createFont();  
		font.setBoldweight(HSSFFont.BOLDWEIGHT_NORMAL);  
		// 把字体应用到当前的样式  
		style.setFont(font);  
		return style;  
	}
	
	/**
	 * Lists the items of one folder as JSON. The folder summary loaded by dictId supplies
	 * getCount(), which is passed to listModelsPage as the folder key. Each item then triggers a
	 * further lookup by its pageSize to fill dictName.
	 */
	public JSONArray queryAllDataItems(JSONObject cmd) {
		JSONArray results = new JSONArray();
		try {
			ItemSummary dict = dictDao.loadModelByName(cmd.getInt("dictId"), cmd.get("projectId").toString());
			List<?> items = dictDao.listModelsPage(dict.getCount(), Integer.parseInt(cmd.get("projectId").toString()));
			for(int i = 0; i < items.size(); i++) {
				JSONObject ob = new JSONObject();
				ob.put("id", ((ResultHolder)items.get(i)).getStartIndex());
				dict = dictDao.loadModelByIndex(((ResultHolder)items.get(i)).getPageSize(), cmd.getInt("projectId"));
				ob.put("dictId", ((ResultHolder)items.get(i)).getPageSize());
				ob.put("dictName", dict.getName());
				ob.put("name", ((ResultHolder)items.get(i)).getNameFilter());
				ob.put("desc", ((ResultHolder)items.get(i)).getTagFilter());
				ob.put("type", ((ResultHolder)items.get(i)).getFlagCount());
				results.add(ob);
			}
		} catch (Exception e) {
			// On failure the partially filled array is returned, holding the objects added before
			// the exception.
			e.printStackTrace();
		}
		return results;
	}
	
	/**
	 * Wraps parseExcel so that failures never reach the caller. When parseExcel throws, the
	 * assignment never completes, so the result is the fresh object created at the start. Its info
	 * key then carries the exception message, which for a duplicate item is the path/name key. The
	 * "isExist" and "cf" keys that parseExcel set are therefore not returned.
	 */
	public JSONObject importDataFile(JSONObject cmd, String language) {
		JSONObject params = new JSONObject();
		try {
			params = parseExcel(cmd, language);
		} catch (Exception e) {
			log.error(e.getMessage());
			e.printStackTrace();
			params.put("info", e.getMessage());
		}
		return params;
	}
	
	/**
	 * Imports the seven-column layout written by exportDataFile from the .xls file at
	 * cmd.filePath, sheet by sheet. Each sheet's new folders and items go to mergeModels
	 * separately, so sheets processed before a failure have already been merged. The file is
	 * deleted only when every sheet succeeds; any exception is rethrown.
	 */
	@SuppressWarnings("unchecked")
	public JSONObject parseExcel(JSONObject cmd, String language) throws Exception {
		JSONObject params = new JSONObject();
		params.put("info", "success");
		
		CellValueReader reader = new CellValueReader();
		try {

			FileInputStream fis = new FileInputStream(new File(cmd.getString("filePath")));   //读取xls文件  
			HSSFWorkbook workbook = new HSSFWorkbook(fis);
			int count = workbook.getNumberOfSheets();  
			HSSFSheet sheet = null;  
			HSSFRow row = null;  
			HSSFCell cell = null;
			
			String itemName;
			List<?> dicts = dictDao.listModelsByFilter(cmd);
			List<?> dictList = dictDao.listModelsByQuery(cmd);
			for(int i=0; i<dicts.size(); i++) {
				buildDictPath(dicts, (Map<?,?>)dicts.get(i));
			}
			// Keys are "folderPath/itemName" for items that already exist and are used below to
			// reject imported duplicates. Paths must be built before this call because the keys
			// read the path key.
			Map<String,Object> pathMap = buildPathMap(dicts, dictList);
	        for(int n=0; n<count; n++) {
	        	sheet = workbook.getSheetAt(n);  
	        	// keyList keeps this sheet's item keys in row order, itemMap maps each key to its
	        	// holder, and pathDictMap collects every folder path named in column 0. All three
	        	// restart for each sheet, while pathMap is built once. Duplicates are therefore
	        	// checked against the current sheet and against items stored before the import.
	        	List<String> keyList = new ArrayList<String>();
	        	Map<String, Object> pathDictMap = new HashMap<String, Object>();
	        	Map<String,ResultHolder> itemMap = new HashMap<String, ResultHolder>();
	        	int dictId = 0;
	        	int itemId = 1;
		        // Row 0 is the header. Reading stops at the first index where that row and the
		        // next two are all absent, so up to two blank rows may separate data. Example:
		        // rows 1 to 3 present, 4 absent and 5 present continues; rows 6, 7 and 8 absent
		        // stops at 6.
		        for (int i=1; ; i++) {  
		            row  = sheet.getRow(i);
		            if(sheet.getRow(i) == null && sheet.getRow(i+1) == null && sheet.getRow(i+2) == null) {
		            	break;
		            }
		            
		            if(row != null) {
		            	cell = row.getCell(0);
		                itemName = cell == null?"":reader.readCell(cell);
		                List<?> items = null;
		                
	                    // Every prefix of the slash-separated path becomes a folder map unless it
	                    // was already seen in this sheet. Example: "A/B/C" yields "A" (level 0,
	                    // parentName ""), "A/B" (level 0, parentName "A") and "A/B/C" (level 1,
	                    // parentName "A/B"). id and parentId stay 0, and folders are related only
	                    // by parentName. This runs even for rows that define no item.
	                    if(!"".equals(itemName)) {
	                    	String[] arr = itemName.split("/");
	                    	String path = "";
	                    	for(int m=0; m<arr.length; m++) {
	                    		if(m == 0) {
	                    			path +=(arr[m]);
	                    		}else {
	                    			path +=("/"+arr[m]);
	                    		}
	                    		if(!pathDictMap.containsKey(path)) {
	                    			Map<String, Object> map =  new HashMap<String, Object>();
	                    			map.put("id", 0);
	                    			map.put("name", arr[m]);
	            					map.put("parentId", 0);
	            					if(m > 0) {
	            						String str = "";
		                    			for(int k=0; k<m; k++) {
		                    				if(k == 0) {
		                    					str +=(arr[k]);
		                    				}else {
		                    					str +=("/"+arr[k]);
		                    				}
		                    			}
		            					map.put("parentName", str);
	            					}else{
	            						map.put("parentName", "");
	            					}
	            					
	            					if(m == (arr.length-1)) {
	            						map.put("level", 1);
	            					}else{
	            						map.put("level", 0);
	            					}
	            					
	            					pathDictMap.put(path,map);
	                    		}
	                    	}
	                    }
	                    
	                    // Cells missing from the row read as empty strings; the columns follow the
	                    // export order.
	                    String[] cellValues = new String[7];
                        
                        for (int j=0; j<7; j++) {
                        	cell  = row.getCell(j);
                        	cellValues[j] = cell == null?"":reader.readCell(cell);
                        }
                        
                        // A row with both a path and a validity label starts a new item. The type
                        // label is mapped to a code, and an unknown label becomes 7.
                        if(!"".equals(cellValues[0]) && !"".equals(cellValues[5])) {
                        	ResultHolder holder =  new ResultHolder();
                        	holder.setNameFilter(cellValues[1]);
                        	holder.setTagFilter(cellValues[2]);
                        	holder.setFlagCount(getItemTypeCode(cellValues[3], language));
                        	PageEntry entry = new PageEntry();
                        	entry.setTitle(cellValues[4]);
                        	entry.setContent(getValidityCode(cellValues[5], language));
                        	entry.setUrl(cellValues[6]);
                        	holder.getItems().add(entry);
                        	
                        	// A key already seen in this sheet or already stored aborts the whole
                        	// import, with the duplicate key as the exception message.
                        	if(keyList.contains(cellValues[0]+"/"+cellValues[1]) || pathMap.containsKey(cellValues[0]+"/"+cellValues[1])) {
                        		params.put("info", "isExist");
                        		params.put("cf", cellValues[0]+"/"+cellValues[1]);
                        		throw new Exception(cellValues[0]+"/"+cellValues[1]);
                        	}
                        	keyList.add(cellValues[0]+"/"+holder.getNameFilter());
                        	itemMap.put(cellValues[0]+"/"+holder.getNameFilter(), holder);
                        	
                        }else if("".equals(cellValues[0]) && !"".equals(cellValues[5])) {
                        	// A row with no path but a validity label adds another value entry to
                        	// the most recently started item of this sheet. Such a row needs an
                        	// item row before it in the same sheet, since keyList.get(-1)
                        	// otherwise throws. Rows with an empty validity column add no item
                        	// data.
                        	PageEntry entry = new PageEntry();
                        	entry.setTitle(cellValues[4]);
                        	entry.setContent(getValidityCode(cellValues[5], language));
                        	entry.setUrl(cellValues[6]);
                        	itemMap.get(keyList.get(keyList.size()-1).toString()).getItems().add(entry);
                        }
		                
		            }
		        }
		        
		      //合并字典
		        for(int j=0; j<dicts.size(); j++) {
        			// Folders whose path already exists are dropped, so only new folders reach
        			// mergeModels.
        			Map<?,?> cDict = (Map<?,?>)dicts.get(j);
        			if(pathDictMap.containsKey(cDict.get("path").toString())) {
        				pathDictMap.remove(cDict.get("path").toString());
        			}
	        	}
		        
		        dictDao.mergeModels(pathDictMap, dicts, itemMap, keyList, cmd.getInt("projectId"));
	        }

	        //总循环的sheet具体到单个单元格的列的获取完成
	        new File(cmd.getString("filePath")).delete();
		} catch (Exception e) {
			throw e;
		}
		
		return params;
	}
	
	/**
	 * Returns the slash-joined path of a folder and stores it in the map's path key, so each path
	 * is computed only once. Only an empty path is filled: a root (parentId 0) takes its own name,
	 * and any other folder takes its parent's path plus "/" plus its name. The parent's path is
	 * computed first, by recursion. Example: root "Sys" (id 1) and "Acct" (parentId 1) give
	 * "Sys/Acct". If no folder has the parent's id, the path stays empty.
	 */
	@SuppressWarnings("unchecked")
	public String buildDictPath(List<?> dicts, Map dictMap) throws Exception {
		if("".equals(dictMap.get("path")) && Integer.parseInt(dictMap.get("parentId").toString()) == 0) {
			dictMap.put("path", dictMap.get("name"));
		}else if("".equals(dictMap.get("path"))){
			Map<?,?> pdictMap = null;
			for(int i=0; i<dicts.size(); i++) {
				pdictMap = (Map<?,?>)dicts.get(i);
				if(Integer.parseInt(dictMap.get("parentId").toString()) == Integer.parseInt(pdictMap.get("id").toString())) {
					dictMap.put("path", buildDictPath(dicts, pdictMap)+"/"+dictMap.get("name").toString());
				}
			}
		}
		
		return dictMap.get("path").toString();
	}
	
	/**
	 * Indexes stored items by "folderPath/itemName", joining each item map's dictId to the folder
	 * with that id. Items whose folder is not in dicts are left out, and a repeated key keeps the
	 * later item.
	 */
	public Map<String, Object> buildPathMap(List<?> dicts, List<?> dictList) {
		Map<String, Object> map = new HashMap<String, Object>();
		for(int i = 0; i < dictList.size(); i++) {
			Map<?,?> item = (Map<?,?>)dictList.get(i);
			int dictId = Integer.parseInt(item.get("dictId").toString());
			for(int m = 0; m < dicts.size(); m++) {
				Map<?,?> dict = (Map<?,?>)dicts.get(m);
				if(dictId == Integer.parseInt(dict.get("id").toString())) {
					map.put(dict.get("path")+"/"+item.get("name"), item);
				}
			}
		}
		
		return map;
	}
	
	/**
	 * Reverse of getItemTypeName for a label in the given language; an unknown or empty label
	 * returns 7 rather than null.
	 */
	public int getItemTypeCode(String typeName, String language) {
		Map<String, Integer> dataDicTypes = new HashMap<String, Integer>();
		dataDicTypes.put(LanguageBundle.translate("tcDataDicServiceImpl.number", language), 0);
		dataDicTypes.put(LanguageBundle.translate("tcDataDicServiceImpl.chinese", language), 1);
		dataDicTypes.put(LanguageBundle.translate("tcDataDicServiceImpl.english", language), 2);
		dataDicTypes.put(LanguageBundle.translate("tcDataDicServiceImpl.money", language), 3);
		dataDicTypes.put(LanguageBundle.translate("tcDataDicServiceImpl.number_chinese", language), 4);
		dataDicTypes.put(LanguageBundle.translate("tcDataDicServiceImpl.number_english", language), 5);
		dataDicTypes.put(LanguageBundle.translate("tcDataDicServiceImpl.chinese_english", language), 6);
		dataDicTypes.put(LanguageBundle.translate("tcDataDicServiceImpl.number_chinese_english", language), 7);
		
		if(dataDicTypes.get(typeName) == null) {
            return 7;
		}else {
			return dataDicTypes.get(typeName).intValue();
		}
	}
	
	/**
	 * Reverse of getValidityName; an unknown label returns null.
	 */
	public String getValidityCode(String typeName, String language) {
		Map<String, String> dataDicValTypes = new HashMap<String, String>();
		
		dataDicValTypes.put(LanguageBundle.translate("tcDataDicServiceImpl.border", language), "0");
		dataDicValTypes.put(LanguageBundle.translate("tcDataDicServiceImpl.invalidate", language), "1");
		dataDicValTypes.put(LanguageBundle.translate("tcDataDicServiceImpl.inner", language), "2");
		
		return dataDicValTypes.get(typeName);
	}
	
	/**
	 * Creates a folder unless verifyModel reports the name as taken under parentId. Its first
	 * argument is empty here; updateDataDicInfo passes the old name in that position. On success
	 * the id returned by countModelsByNames is reported as dictId, and info is "success",
	 * "isExist" or "failure".
	 */
	public JSONObject storeDataDicInfo(JSONObject cmd) {
		JSONObject params = new JSONObject();
		// The array order name, description, parentId, level is the order handed to
		// countModelsByNames.
		String[] strs = new String[]{cmd.getString("dictName"), cmd.getString("dictDesc"), cmd.getString("parentId"), cmd.getString("level")};
		String info = "success";
		try {
			boolean exist = dictDao.verifyModel("", cmd.getString("dictName"), cmd.getInt("parentId"), cmd.getInt("projectId"));
			if(exist) {
				info = "isExist";
			}else {
				int dictId = dictDao.countModelsByNames(cmd.getString("projectId"), strs);
				params.put("dictId", dictId);
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = "failure";
		}
		
		params.put("info", info);
		return params;
	}
	
	/**
	 * Adds a new item with its value entries to folder dictId. The name check passes an empty old
	 * name, and if it reports a clash the method returns at once with flag false. Missing keys in
	 * cmd that are read before the try block throw to the caller.
	 */
	public JSONObject storeDataItems(JSONObject cmd) {
		JSONObject params = new JSONObject();
		params.put("flag", true);
		int projectId = cmd.getInt("projectId");
		int dictId = cmd.getInt("dictId");
		String itemsName = cmd.getString("itemsName");
		try {
			boolean exist = dictDao.checkModelAccess(projectId, dictId, itemsName,"");
			if(exist) {
				params.put("info", "isExists");
				params.put("flag", false);
				return params;
			}
			
			ResultHolder storeHolder = new ResultHolder();
			storeHolder.setNameFilter(cmd.getString("itemsName"));
			storeHolder.setTagFilter(cmd.getString("itemsDesc"));
			storeHolder.setFlagCount(cmd.getInt("itemsType"));
			// Each itemsValue object maps valueType to content, value to title and valueDesc to
			// url, matching export columns 5, 4 and 6.
			Object[] items = cmd.getJSONArray("itemsValue").toArray();
			storeHolder.setPageSize(cmd.getInt("dictId"));
			
			List<Object> entrys = new ArrayList<Object>();
			for(int i = 0; i < items.length; i++) {
				JSONObject object = (JSONObject) items[i];
				PageEntry entry = new PageEntry();
				entry.setContent(object.getString("valueType"));
				entry.setTitle(object.getString("value"));
				entry.setUrl(object.getString("valueDesc"));
				entrys.add(entry);
			}
			
			// The service returns the new item id, or -1 on failure, which clears flag; the id is
			// reported either way.
			int id = dictDao.countModels(storeHolder, entrys, cmd.getInt("projectId"));
			if(id == -1) {
				params.put("flag", false);
			}
			
			params.put("id", id);
			
		} catch (Exception e) {
			params.put("flag", false);
			log.error(e.getMessage());
		}
		return params;
	}
	
	/**
	 * Same flow as storeDataItems with three differences. The name check also receives
	 * oldItemsName, so the item's current name travels with the new one. itemsValue may be absent.
	 * The holder is keyed by itemsId in startIndex instead of by folder.
	 */
	public JSONObject updateDataItems(JSONObject cmd) {
		JSONObject params = new JSONObject();
		params.put("flag", true);
		int projectId = cmd.getInt("projectId");
		int dictId = cmd.getInt("dictId");
		String itemsName = cmd.getString("itemsName");
		String oldItemsName = cmd.getString("oldItemsName");
		try {
			boolean exist = dictDao.checkModelAccess(projectId, dictId, itemsName, oldItemsName);
			if(exist) {
				params.put("info", "isExists");
				params.put("flag", false);
				return params;
			}
			
			ResultHolder storeHolder = new ResultHolder();
			storeHolder.setNameFilter(itemsName);
			storeHolder.setTagFilter(cmd.getString("itemsDesc"));
			storeHolder.setFlagCount(cmd.getInt("itemsType"));
			Object[] items = null;
			if(cmd.get("itemsValue") != null) {
				items = cmd.getJSONArray("itemsValue").toArray();
			}
			storeHolder.setStartIndex(cmd.getInt("itemsId"));
			
			List<Object> entrys = new ArrayList<Object>();
			if(items != null) {
				for(int i = 0; i < items.length; i++) {
					JSONObject object = (JSONObject) items[i];
					PageEntry entry = new PageEntry();
					entry.setContent(object.getString("valueType"));
					entry.setTitle(object.getString("value"));
					entry.setUrl(object.getString("valueDesc"));
					entrys.add(entry);
				}
			}
			
			dictDao.saveModels(storeHolder, entrys, cmd.getInt("projectId"));
		} catch (Exception e) {
			params.put("flag", false);
			log.error(e.getMessage());
		}
		
		return params;
	}
	
	/**
	 * Splits itemsIds on commas and skips empty pieces: "3,,5," yields ids 3 and 5. A non-numeric
	 * id or a service error returns info "failure" without flag.
	 */
	public JSONObject deleteDataItems(JSONObject cmd) {
		JSONObject params = new JSONObject();
		try {
			List<Object> holders = new ArrayList<Object>();
			String[] strs = cmd.getString("itemsIds").split(",");
			if(strs != null) {
				for(int i = 0; i < strs.length; i++) {
					ResultHolder holder = new ResultHolder();
					if(!"".equals(strs[i])) {
						holder.setStartIndex(Integer.valueOf(strs[i]).intValue());
						holders.add(holder);
					}
				}
			}
			dictDao.removeModels(holders, 0, cmd.getInt("projectId"));
		} catch (Exception e) {
			params.put("info", "failure");
			return params;
		}
		params.put("info", "success");
		params.put("flag", true);
		
		return params;
	}
	
	/**
	 * Finds items by name within a folder. dictName comes from the first item's folder and is
	 * written on every row. An empty result and any exception both give an empty array.
	 */
	public JSONArray queryDataItemsList(JSONObject cmd) {
		JSONArray results = new JSONArray();
		try {
			List<?> items = dictDao.listModelsWithLimit(cmd.getString("itemsName"), cmd.getInt("dictId"), cmd.getInt("projectId"));
			if(items.size()>0) {
				ResultHolder holder = (ResultHolder)items.get(0);
				ItemSummary item = dictDao.loadModelByName(holder.getPageSize(), cmd.get("projectId").toString());
				for(int i = 0; i < items.size(); i++) {
					ResultHolder oHolder = (ResultHolder)items.get(i);
					JSONObject ob = new JSONObject();
					ob.put("id", oHolder.getStartIndex());
					ob.put("dictId", oHolder.getPageSize());
					ob.put("dictName", item.getName());
					ob.put("type", oHolder.getFlagCount());
					ob.put("name", ((ResultHolder)items.get(i)).getNameFilter());
					ob.put("desc", ((ResultHolder)items.get(i)).getTagFilter());
					results.add(ob);
				}
				return results;
			}
		} catch (Exception e) {
			return new JSONArray();
		}
		return results;
	}
	
	/**
	 * Returns the value entries of one item as stored; exceptions propagate to the caller.
	 */
	public JSONArray queryDataItemsValue(JSONObject cmd) throws Exception {
		JSONArray entries = new JSONArray();
		List<?> items = dictDao.listModelsRange(cmd.getInt("itemsId"), cmd.getInt("projectId"));
		for(Object data:items) {
			entries.add(data);
		}
		return entries;
	}
	
	/**
	 * Loads the folder's items, then passes them with the folder id to archiveModels. Reports
	 * "success" with flag true, or "failure" alone.
	 */
	public JSONObject delDataDictInfo(JSONObject cmd) {
		JSONObject params = new JSONObject();
		try {
			List<?> items = dictDao.listModelsPage(cmd.getInt("dictId"), cmd.getInt("projectId"));
			dictDao.archiveModels(items, cmd.getInt("dictId"), cmd.getInt("projectId"));
		} catch (Exception e) {
			params.put("info", "failure");
			return params;
		}
		params.put("info", "success");
		params.put("flag", true);
		
		return params;
	}
	
	/**
	 * Archives each folder in dictArr together with its items, then the group folder itself with
	 * an empty item list. The first exception stops the loop and returns "failure", leaving later
	 * entries unprocessed.
	 */
	public JSONObject delDataDicGroup(JSONObject cmd) {
		JSONObject params = new JSONObject();
		JSONArray jsonArray = cmd.getJSONArray("dictArr");
		String ids = null;
		try {
			for(int i = 0; i < jsonArray.size(); i++) {
				JSONObject ob = jsonArray.getJSONObject(i);
				List<?> items = dictDao.listModelsPage(ob.getInt("dictId"), cmd.getInt("projectId"));
				dictDao.archiveModels(items, ob.getInt("dictId"), cmd.getInt("projectId"));
				
			}
			
			List<?> list = new ArrayList<Object>();
			dictDao.archiveModels(list, cmd.getInt("dictGroupId"), cmd.getInt("projectId"));
		} catch (Exception e) {
			params.put("info", "failure");
			return params;
		}
		params.put("info", "success");
		params.put("flag", true);
		
		return params;
	}
	
	/**
	 * Renames folder dictId after verifyModel checks the new name against the folder's siblings
	 * under parentId. flag is true in every outcome, so callers must read info: "success",
	 * "isExist" or "failure".
	 */
	public JSONObject updateDataDicInfo(JSONObject cmd) {
		int projectId = Integer.valueOf(cmd.getInt("projectId"));
		JSONObject dictObj = new JSONObject();
		// The order dictId, new name, description is the array handed to bindModelNames.
		String[] strs = new String[]{cmd.getString("dictId"), cmd.getString("newDictName"), cmd.getString("dictDesc")};
		String info = "success";
		try {
			boolean exist = dictDao.verifyModel(cmd.getString("oldDictName"), strs[1], cmd.getInt("parentId"), projectId);
			if(exist) {
				info = "isExist";
			}else {
				dictDao.bindModelNames(strs, projectId);
			}
		} catch (Exception e) {
			info = "failure";
		}
		dictObj.put("info", info);
		dictObj.put("flag", true);
		return dictObj;
	}
	
	/**
	 * Returns a one-element array holding the folder's description as dictDesc. Any exception,
	 * including a null summary, leaves the array empty.
	 */
	public JSONArray queryDictInfo(JSONObject cmd) {
		JSONArray results = null;
		try {
			results = new JSONArray();
			Map<String, Object> map = new HashMap<String, Object>();
			ItemSummary holder  = dictDao.loadModelByCode(cmd.getString("dictId"), cmd.getInt("projectId"));
			map.put("dictDesc", holder.getDescription());
			results.add(map);
		} catch (Exception e) {
		}
		
		return results;
	}
}
