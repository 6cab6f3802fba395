/*
 * Search contract across requirements, images, scenes and data beans, with follow-up lookups by ID
 * that return maps or raw image bytes.
 */
package ixvavex.tcder.biz;

import java.util.List;
import java.util.Map;

import ixvavex.tcder.bean.ResultTreeNode;

/**
 * An interface is implicitly abstract, so the abstract modifier changes nothing.
 */
public abstract interface SearchService {
    /**
     * The four boolean flags choose which categories are searched; matches come back under one
     * ResultTreeNode root.
     */
    public abstract ResultTreeNode search(String searchText, boolean isSearchBuss,
                                          boolean isSearchImage, boolean isSearchScene,
                                          boolean isSearchDataBean, int searchScale);

    public abstract List getChildrenByParentId(int parentId, String type);

    public abstract Map searchReqInfoById(String timeId, int type);

    public abstract byte[] getImageDataById(String imageId, String parentId,
                                            int type);

    public abstract byte[] getSceneImageById(String imageName, int type);

    public abstract Map searchSceneInfoById(String timeId, int type);

    public abstract Map searchDataInfoById(String timeId, int type);

    public abstract String backToMainFlow();
}
