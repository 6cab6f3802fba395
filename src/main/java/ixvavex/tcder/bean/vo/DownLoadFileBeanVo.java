/*
 * Serializable holder sent to the front end for a download or a preview. It carries the file name,
 * a path to delete after the download, the file bytes, and for previews a column count and a list
 * of rows.
 */
package ixvavex.tcder.bean.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 返回前台用于给前台提供下载的Vo
 */
public class DownLoadFileBeanVo implements Serializable {
    private static final long serialVersionUID = 6545236776783897401L;
    private String fileName;// 文件名称
    private String needDeleteFilePath;// 下载后删除文件所在位置
    /**
     * The byte array is stored and returned by reference, so a change made through either the
     * getter or the setter's source array affects the same data.
     */
    private byte[] fData;// 文件的数据
    /**
     * Primitive int, so it reads 0 until a preview sets it.
     */
    private int columnNum;// 预览文件时文件包括列的数量
    private List previewDataList;// 预览的文件数据集合

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getNeedDeleteFilePath() {
        return needDeleteFilePath;
    }

    public void setNeedDeleteFilePath(String needDeleteFilePath) {
        this.needDeleteFilePath = needDeleteFilePath;
    }

    public byte[] getfData() {
        return fData;
    }

    public void setfData(byte[] fData) {
        this.fData = fData;
    }

    public List getPreviewDataList() {
        return previewDataList;
    }

    public void setPreviewDataList(List previewDataList) {
        this.previewDataList = previewDataList;
    }

    public int getColumnNum() {
        return columnNum;
    }

    public void setColumnNum(int columnNum) {
        this.columnNum = columnNum;
    }

}
