/*
 * Gives business classes a shared base built on two things: a per-Flex-session TCDSummary that
 * holds the user's current selections, and an ObjectFileStore. The summary is read and written
 * through integer attribute codes. The store persists scene beans and makes deep copies by writing
 * an object out and reading it back. getSessionAttr and setSessionAttr both go through
 * getSessionSummary, so the summary is created on first use in each session and every later call
 * in that session shares it. All session access needs an active Flex request context, because it
 * goes through FlexContext.getFlexSession().
 */
package ixvavex.tcder.biz.impl;

import flex.messaging.FlexContext;

import java.io.File;

import org.apache.log4j.Logger;

import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.biz.SessionAttributes;
import ixvavex.tcder.factory.DataAccessProvider;
import ixvavex.tcder.store.ObjectFileStore;
import ixvavex.tcder.util.IdGenerator;
import ixvavex.tcder.util.WorkspaceHelper;

public class BaseBizImpl implements SessionAttributes {
	private static final Logger logger = Logger.getLogger(BaseBizImpl.class);
	/**
	 * Fetched from the DataAccessProvider singleton when each instance is built; saveSceneBean and
	 * deepCloneObject both work through it.
	 */
	private ObjectFileStore fileStore = DataAccessProvider.getInstance().getFileStore();
	/**
	 * Maps each code to a summary getter: 1 project id, 2 requirement id, 3 SBI, 4 image bean, 5
	 * image item, 6 image path, 7 scene bean, 9 user name, 10 search info, 11 user language. Any
	 * other code, 8 included, is logged at info level and yields null.
	 */
	public Object getSessionAttr(int attrType) {
		Object attr = null;
		TCDSummary obj = getSessionSummary();
		switch (attrType) {
		case 1:
			attr = obj.getCurrent_projectId();
			break;
		case 2:
			attr = obj.getCurrent_requiremenId();
			break;
		case 3:
			attr = obj.getCurrent_SBI();
			break;
		case 4:
			attr = obj.getCurrent_imageBean();
			break;
		case 5:
			attr = obj.getCurrent_imageItem();
			break;
		case 6:
			attr = obj.getCurrent_imagePath();
			break;
		case 7:
			attr = obj.getCurrent_sceneBean();
			break;
		case 9:
			attr = obj.getCurrent_userName();
			break;
		case 10:
			attr = obj.getSearchInfo();
			break;
		case 11:
			attr = obj.getUserLang();
			break;
		default:
			logger.info("unknow type : "+attrType);
			break;
		}
		return attr;
	}
	/**
	 * Uses the same codes as getSessionAttr; for an unlisted code the value is only logged and
	 * then dropped.
	 */
	public void setSessionAttr(int attrType,Object obj) {
		TCDSummary dest = getSessionSummary();
		
		switch (attrType) {
		case 1:
			dest.setCurrent_projectId(obj);
			break;
		case 2:
			dest.setCurrent_requiremenId(obj);
			break;
		case 3:
			dest.setCurrent_SBI(obj);
			break;
		case 4:
			dest.setCurrent_imageBean(obj);
			break;
		case 5:
			dest.setCurrent_imageItem(obj);
			break;
		case 6:
			dest.setCurrent_imagePath(obj);
			break;
		case 7:
			dest.setCurrent_sceneBean(obj);
			break;
		case 9:
			dest.setCurrent_userName(obj);
			break;
		case 10:
			dest.setSearchInfo(obj);
			break;
		case 11:
			dest.setUserLang(obj);
			break;
		default:
			logger.info("unknow type : "+attrType);
			break;
		}
	}
	private TCDSummary getSessionSummary() {
		// Because the summary is created and stored on first use, callers never get null from
		// here, and later calls in the same session see the same object.
		TCDSummary obj = (TCDSummary) FlexContext.getFlexSession().getAttribute("tcd_session");
		if ( null == obj) {
			obj = new TCDSummary();
			FlexContext.getFlexSession().setAttribute("tcd_session", obj);
		}
		return obj;
	}
	public boolean saveSceneBean(ScriptBandingInfo sBI,SceneBean sceneBean) {
		// The target file path is derived from the scene bean together with sBI, and the store's
		// success flag is passed back unchanged.
		String fileName = WorkspaceHelper.getSceneFileByBean(sceneBean,sBI);
		return fileStore.saveObject(fileName, sceneBean);
	}
	public Object deepCloneObject(Object object) {
		logger.info("DeepCloneObject");
		Object clone = null;
		// A fresh IdGenerator id gives each clone its own temp file. The copy is whatever the
		// store reads back, and the temp file is deleted before returning.
		String fileName = WorkspaceHelper.tempFileDir + File.separator+IdGenerator.nextId();
		fileStore.saveObject(fileName,object);
		clone = fileStore.loadObject(fileName);
		fileStore.deleteFile(fileName);
		return clone;
	}
	public void deleteFile(String path) {
		System.gc();
		File file = new File(path);
		if(file.delete()){ 
		    file.deleteOnExit();
		}
	}
	
}
