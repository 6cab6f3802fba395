/*
 * Line figure that only sets its name and layer 78; copying delegates wholly to AbstractLineShape.
 */
package com.norvovik.geom;

import com.norvovik.shape.AbstractLineShape;

/**
 * 
 * 水平折线
 *
 */
public class ElbowNode extends AbstractLineShape {
	private static final long serialVersionUID = 1L;

	public ElbowNode() {

		name = "水平折线";

		layer = 78;
	}

	public ElbowNode(ElbowNode elbowNode) {
		super(elbowNode);
	}
}
