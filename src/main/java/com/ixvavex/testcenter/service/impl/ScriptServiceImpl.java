/*
 * Maintains the Runner entries held by scriptDao by adding, editing, reordering, checking and
 * listing them. Callers pass numeric values as strings. Each method parses them and returns a
 * status string, and any parse or service exception maps to a fixed message such as "ID只能为数字".
 * buildKey and formatEntry call isScriptIdUsed before building a Runner, so a duplicate id is
 * rejected first.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.config.Runner;
import com.ixvavex.testcenter.util.ModuleLocator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Runner的服务实现
 */
public class ScriptServiceImpl implements com.ixvavex.testcenter.service.inter.TcKeyBuilder {
	private com.ixvavex.testcenter.service.HandlerRegistry scriptDao;

	Logger logger = Logger.getLogger(ScriptServiceImpl.class);

	public ScriptServiceImpl() {
		scriptDao = ModuleLocator.getInstance().getHandlerRegistry();
	}


	/**
	 * 检查ID是否已被占用；saveOrModifyFlag为1时为新建，否则跳过excludeId
	 */
	public boolean isScriptIdUsed(int checkId,int excludeId,int saveOrModifyFlag) {
		// Scans listEntries linearly and returns false for a null list. With flag 1 any match
		// counts. Otherwise the entry whose id equals excludeId is skipped, so with checkId 5,
		// excludeId 5 and flag 2, a runner keeping its own id 5 is not a clash.
		boolean ret=false;
		List list = scriptDao.listEntries();
		if (list != null) {
		  for (int iNum = 0; iNum < list.size(); iNum++) {
			Runner item = (Runner) list.get(iNum);
			if (saveOrModifyFlag == 1) {
			  if (checkId == item.getId()) {
				ret = true;
				break;
			  }
			}
			else {
			  if ( excludeId==item.getId()) continue;
			  if (checkId == item.getId()) {
				ret = true;
				break;
			  }
			}
		  }
		}
		return ret;
	}

	/**
	 * 保存新建Runner返回标识
	 */
	public String buildKey(String scriptId, String name, String resourceScript, String desc) {
		try {
			// excludeId 0 has no effect here, because flag 1 never reads it.
			if(isScriptIdUsed(Integer.parseInt(scriptId),0,1))
			  return "ID已经存在!";

			Runner runner = new Runner(Integer.parseInt(scriptId), name, resourceScript, desc);
			scriptDao.addHandler(runner);
			return "success";
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			// Every exception reaches this message, including one thrown by addHandler after
			// parsing succeeded.
			return "ID只能为数字";
		}
	}

	/**
	 * 删除指定Runner
	 */
	public String normalizeKey(String refType) {
		try {
			// Returns "success" exactly when scriptDao.hasEntry is true for the parsed id, and
			// "fail" otherwise.
			if(this.scriptDao.hasEntry(Integer.parseInt(refType))){
				return "success";
			}else{
				return "fail";
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			return "ID只能为数字";
		}
	}

	/**
	 * 列出所有Runner
	 */
	public List listAllEntries() {
		List list = scriptDao.listEntries();
		List item_list = new ArrayList();
		if (list != null) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				Runner item = (Runner) list.get(i);
				Map map = new HashMap();
				map.put("id", item.getId());
				map.put("name", item.getName());
				map.put("resScript", item.getResourceScript());
				map.put("desc", item.getDescription());
				item_list.add(map);
			}
		}
		return item_list;
	}

	/**
	 * 移动Runner的位置
	 */
	public String composePath(String handler_id, String posObj, String posIndex, String oldPosIndex) {
		
		try{ 
		  // All four values are parsed before scheduleTask, so one bad value skips the call.
		  // handler_id alone is parsed as a long.
		  long runnerId = Long.parseLong(handler_id);
		  int newPosObj = Integer.parseInt(posObj);
		  int newPosIndex = Integer.parseInt(posIndex);
		  int oldPosIndex2 = Integer.parseInt(oldPosIndex);

		  scriptDao.scheduleTask(runnerId, newPosObj, newPosIndex, oldPosIndex2);
		    
			return "success";
		}catch(Exception e){
			logger.error(e.getMessage());
			return "输入只能为数字";
		}
	}

	/**
	 * 根据原ID修改Runner
	 */
	public String formatEntry(String modifyFlag, String scriptId, String name, String resScricpt, String desc) {
		try {			
			// modifyFlag carries the runner's current id. It is excluded from the clash check and
			// then passed to registerHandler as the entry to replace.
			if(isScriptIdUsed(Integer.parseInt(scriptId),Integer.parseInt(modifyFlag),2))
			  return "ID已经存在!";

			Runner runner = new Runner(Integer.parseInt(scriptId), name, resScricpt, desc);
			boolean ret=scriptDao.registerHandler(Integer.parseInt(modifyFlag), runner);
		
			if(ret)
				return "success";
			else
				return "修改失败!";
		} catch (Exception e) {
			logger.error(e.getMessage());
			return "ID只能为数字";
		}
	}

	/** 
	 * 获取Runner映射
	 */
	public Map getLookupMap() {
		return scriptDao.getIndex();
	}
}
