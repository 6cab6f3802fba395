/*
 * Line figure with an empty name and layer 4; copying delegates wholly to AbstractLineShape.
 */
package com.norvovik.geom;

import com.norvovik.shape.AbstractLineShape;

/**
 * 空节点，无任何意义的节点 直接连线
 * 
 *
 */
public class EmptyNode extends AbstractLineShape {

	private static final long serialVersionUID = 8012146781583015219L;

	public EmptyNode() {

		name = "";

		layer = 4;
	}

	public EmptyNode(EmptyNode s) {

		super(s);
	}
	
}
