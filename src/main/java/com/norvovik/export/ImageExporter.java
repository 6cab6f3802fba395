package com.norvovik.export;

import java.io.File;
import java.util.List;

import com.c.draw.DrawPanel;

import ixvavex.tcder.bean.image.TCDImageBean;

/**
 * 流程图导入导出：读取流程图文件(.vkd/.vsd)为图形列表，校验并导出图片
 */
public interface ImageExporter {

	/**
	 * Reads a .vkd or .vsd flowchart file into an untyped list of shapes.
	 */
	List loadDiagram(File file);

	boolean isNameUnique(List images);

	TCDImageBean buildImageBean(List images, String fileName, File path, String fileDesc);

	List readShapes(File file);

	boolean exportPanel(File file, DrawPanel panel);

	boolean writeDiagram(File file, DrawPanel panel);
}
