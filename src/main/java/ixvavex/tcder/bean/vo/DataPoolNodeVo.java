/*
 * Tree node for data pool entries, each with an id, a name, a type string, and links to its
 * children and parent. addChild keeps both directions of the link in step; setChildren and
 * setParentNode each change only one side.
 */
package ixvavex.tcder.bean.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataPoolNodeVo implements Serializable {

    private static final long serialVersionUID = 1L;
    
    /**
     * TYPE_PORT and TYPE_COL are the only type strings named here, but setType accepts any string.
     */
    public static final String TYPE_PORT = "1";
    
    public static final String TYPE_COL = "2";
    
    private String id;
    
    private String name;
    
    private String type;
    
    /**
     * Stays null until the first addChild or setChildren call, so getChildren on a leaf returns
     * null, not an empty list.
     */
    private List children;
    
    private DataPoolNodeVo parentNode;
    
    public void addChild(DataPoolNodeVo child){
        if(children==null){
            children=new ArrayList();
        }
        children.add(child);
        // Setting the back-link lets callers walk upward. A child already under another node still
        // stays in that node's list.
        child.parentNode=this;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List getChildren() {
        return children;
    }

    public void setChildren(List children) {
        this.children = children;
    }

    public DataPoolNodeVo getParentNode() {
        return parentNode;
    }

    public void setParentNode(DataPoolNodeVo parentNode) {
        this.parentNode = parentNode;
    }

}
