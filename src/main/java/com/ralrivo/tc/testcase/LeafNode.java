/*
 * Tree node that cannot hold children. Child queries report none: the count and index are 0, and
 * the enumeration and child lookup return null. insert, remove, setUserObject and setOwner do
 * nothing. It passes 0 to TestNode where TestCaseNode passes 1. removeFromParent asks its parent
 * to drop it.
 */
package com.ralrivo.tc.testcase;

import java.util.Enumeration;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class LeafNode extends TestNode {
	public LeafNode(TestCaseNode suite, String key, String name,String value,String set) {
		super(suite, key, name, 0,value,set);
	}
	
	public LeafNode() {
		super();
	}

	public void setOwner(TestNode owner) {		
	}

	public boolean isLeaf() {
		return true;
	}

	public int getChildCount() {
		return 0;
	}

	public boolean getAllowsChildren() {
		return false;
	}
	
	public Enumeration children(){
		return null;
	}
	
	public int getIndex(TreeNode node) {
		return 0;
	}
	public TreeNode getChildAt(int i) {
		return null;
	}
	public void insert(MutableTreeNode node, int i){		
	}
	public void remove(int index){		
	}
	public void remove(MutableTreeNode node){		
	}
	public void setUserObject(Object object){		
	}
	public void removeFromParent(){
		getParent().remove(this);		
	}
	
	public void logResult(String[] name,String []state,String []pid,byte[][] rtStart ,byte[][] exeTime,byte[][] rtTime) {
	}
}
