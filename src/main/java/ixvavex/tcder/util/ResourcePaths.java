/*
 * Relative folder and file names shared by implementing classes. iconFolder starts with a slash,
 * so it is used as an absolute classpath prefix.
 */
package ixvavex.tcder.util;

public interface ResourcePaths {
	
	/**
	 * These folder names end with a backslash, so the paths built from them follow the Windows
	 * separator style.
	 */
	public static final String tempFileFolder = "tempFile\\";
    public static final String sceneFileFolder = "sceneFile\\";
    public static final String imageFolder = "image\\";
    public static final String comTempFolder = "comTemp\\";
    public static final String configFileName = "config.xml";
    public static final String dllFolder = "dll/TestCaseDesigner";
    public static final String projectFileName = "project.xml";
	public static final String requirementFileName = "requirement.xml";
	public static final String visioInfoFileName = "visioinfo.xml";
	public static final String iconFolder = "/zicon/";

}
