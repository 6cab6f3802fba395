/*
 * Builds file-system paths and matching web URLs for a workspace that is split by script.
 * initWorkspace must run first. It sets the static rootDir, workspaceDir, tempFileDir and
 * contextPath that the other methods read, and it creates the two folders if they are missing.
 * Each script's files sit in a sub directory named from three ids, holding vkd, image and scene
 * folders plus a scriptBandInfo.xml file. The File methods and the URL methods build this same
 * layout in parallel.
 */
package ixvavex.tcder.util;

import flex.messaging.FlexContext;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import ixvavex.tcder.bean.SceneBean;
import ixvavex.tcder.bean.ScriptBandingInfo;
import ixvavex.tcder.bean.image.TCDImageBean;
import ixvavex.tcder.bean.image.TCDImagePath;

public class WorkspaceHelper {

	public static String fileBase;
	public static String workspaceDir;
	public static String tempFileDir;
	public static String rootDir;
	public static String contextPath = "";
	public static final String workspaceDirName = "tcd_workspace";
	public static final String tempFileDirName = "tcd_tempFile";
	public static final String vkdDirName = "vkdDir";
	public static final String imageDirName = "imageDir";
	public static final String sceneDirName = "sceneDir";
	public static final String tempDirName = "tempDir";
	public static final String scriptBandInfoFileName = "scriptBandInfo.xml";
	public static final int TYPE_VKD = 1;
	public static final int TYPE_IMAGE = 2;
	public static final int TYPE_SCENE = 3;
	public static final int TYPE_SCRIPT_BAND_INFO = 4;
	private static final Logger logger = Logger.getLogger(WorkspaceHelper.class);

	/**
	 * resourceDir is concatenated without a separator, so it must end with one: "/data/" gives
	 * "/data/tcd_workspace".
	 */
	public static void initWorkspace(String resourceDir) {
		rootDir = resourceDir;
		workspaceDir = resourceDir + workspaceDirName;
		File dir = new File(workspaceDir);
		if(!dir.exists()) {
			dir.mkdirs();
			logger.info("WORKSPACE_DIR : " + workspaceDir);
		}
		tempFileDir = resourceDir + tempFileDirName;
		dir = new File(tempFileDir);
		if(!dir.exists()) {
			dir.mkdirs();
			logger.info("TEMPFILE_DIR : " + tempFileDir);
		}
		// The context path comes from the Flex request being served during this call. It is read
		// once and reused for every URL built later.
		contextPath = FlexContext.getHttpRequest().getContextPath();
		logger.info("CONTEXTPATH : " + WorkspaceHelper.contextPath);
	}

	/**
	 * mkdirs also creates the script's sub directory, but not scriptBandInfo.xml, because that one
	 * is a file.
	 */
	public static void createDirectories(ScriptBandingInfo scriptInfo) {
		getTypeDir(TYPE_VKD, scriptInfo).mkdirs();
		getTypeDir(TYPE_IMAGE, scriptInfo).mkdirs();
		getTypeDir(TYPE_SCENE, scriptInfo).mkdirs();
	}

	// Sub directory named "<scriptId>_<projectId>_<requirementId>" under the workspace
	public static File buildSubDir(int projectId,int requirementId,int scriptId) {
		// With scriptId 7, projectId 3 and requirementId 12, this gives "<workspaceDir>/7_3_12/".
		// The File drops the trailing separator.
		String dir = workspaceDir.concat(File.separator).concat(String.valueOf(scriptId)).concat("_").
						concat(String.valueOf(projectId)).concat("_").
						concat(String.valueOf(requirementId)).concat(File.separator);
		return new File(dir);
	}
	
	public static File getTypeDir (int type, ScriptBandingInfo scriptInfo) {
		return getTypeFile(type, scriptInfo.getProjectId(),
							  scriptInfo.getRequirementId(), 
							  scriptInfo.getConnect_type());
	}

	
	/**
	 * Only scene files that exist on disk are kept, as path strings in the bean's order.
	 */
	public static List getImagePaths (TCDImageBean bean, ScriptBandingInfo scriptInfo) {
		List paths = new ArrayList();
		for (TCDImagePath path: (List<TCDImagePath>) bean.getAllTCDImagePathList()) {
			String str = getSceneFilePath(path, scriptInfo);
			if (CommonUtils.fileExistsAt(str)) {
				paths.add(str);
			}
		}
		return paths;
	}
	
	/**
	 * TYPE_SCRIPT_BAND_INFO gives a file path, and the other three types give folders. Any other
	 * type returns the script's sub directory itself.
	 */
	public static File getTypeFile(int type, int projectId, int requirementId,
			int connect_type) {
		// connect_type fills the first slot of the sub directory name, the same slot that
		// buildTypeUrl fills.
		String path = buildSubDir(projectId, requirementId, connect_type).getAbsolutePath();
		path = path.concat(File.separator);
		switch (type) {
		case TYPE_VKD:
			path = path.concat(vkdDirName).concat(File.separator);
			break;
		case TYPE_IMAGE:
			path = path.concat(imageDirName).concat(File.separator);
			break;
		case TYPE_SCENE:
			path = path.concat(sceneDirName).concat(File.separator);
			break;
		case TYPE_SCRIPT_BAND_INFO :
			path = path.concat(scriptBandInfoFileName);
		}
		return new File(path);
	}

	/**
	 * With contextPath "/app" and fileId "abc", this gives "/app/file/abc/tcd_tempFile/".
	 * getRelativeTempFileUrl gives the same path without "/app/".
	 */
	public static String getTempFileUrl(String fileId) {
		return contextPath.concat("/").concat("file").concat("/").concat(
				fileId).concat("/").concat(tempFileDirName).concat("/");
	}

	public static String getRelativeTempFileUrl(String fileId) {
		return "file".concat("/").concat(fileId).concat("/").concat(
				tempFileDirName).concat("/");
	}

	/**
	 * Unlike the file path, the URL inserts projectId as a segment before the workspace name.
	 * Image type, connect_type 5, project 3 and requirement 12 give
	 * "/app/file/3/tcd_workspace/5_3_12/imageDir/".
	 */
	public static String buildTypeUrl(int type, int projectId,
			int requirementId, int connect_type) {
		String fileName = contextPath.concat("/").concat("file").concat("/").concat(
				projectId + "").concat("/").concat(workspaceDirName).concat(
				"/").concat(String.valueOf(connect_type)).concat("_").concat(
				String.valueOf(projectId)).concat("_").concat(
				String.valueOf(requirementId)).concat("/");
		switch (type) {
		case TYPE_VKD:
			fileName = fileName.concat(vkdDirName).concat("/");
			break;
		case TYPE_IMAGE:
			fileName = fileName.concat(imageDirName).concat("/");
			break;
		case TYPE_SCENE:
			fileName = fileName.concat(sceneDirName).concat("/");
			break;
		case TYPE_SCRIPT_BAND_INFO:
			fileName = fileName.concat(scriptBandInfoFileName);
		}
		return fileName;
	}

	public static String getTypeUrl(int type, ScriptBandingInfo scriptInfo) {
		return buildTypeUrl(type, scriptInfo.getProjectId(),
							  scriptInfo.getRequirementId(), 
							  scriptInfo.getConnect_type());
	}

	/**
	 * Concatenation uses the File's path string, which is absolute here. Scene files are named
	 * "<timeId>.vks".
	 */
	public static String getSceneFilePath(TCDImagePath imgPath, ScriptBandingInfo scriptInfo) {
		return getTypeDir(TYPE_SCENE, scriptInfo) + File.separator + imgPath.getTimeId() + ".vks";
	}
	
	public static String getSceneFileByBean(SceneBean bean, ScriptBandingInfo scriptInfo) {
		return getTypeDir(TYPE_SCENE, scriptInfo) + File.separator + bean.getTimeId() + ".vks";
	}
	
	public static String getSceneFileByName(String name, ScriptBandingInfo scriptInfo) {
		return getTypeDir(TYPE_SCENE, scriptInfo) + File.separator + name + ".vks";
	}
	
	public static String getImageFilePath(SceneBean bean, ScriptBandingInfo scriptInfo) {
		return getTypeDir(TYPE_IMAGE, scriptInfo) + File.separator + bean.getPngImagePath();
	}
	
	/**
	 * No extension is added, unlike scene file names.
	 */
	public static String getVkdFilePath (ScriptBandingInfo scriptInfo ,TCDImageBean imageBean) {
		return getTypeDir(WorkspaceHelper.TYPE_VKD, scriptInfo)
		.getAbsolutePath()
		.concat(File.separator)
		.concat(imageBean.getTimeId());
	}
	
}
