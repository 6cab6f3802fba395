/*
 * Line figure that only sets its name and layer 79; copying delegates wholly to AbstractLineShape.
 */
package com.norvovik.geom;

import com.norvovik.shape.AbstractLineShape;

/**
 * 
 * 水平折线
 *
 */
public class HorizontalPolylineNode extends AbstractLineShape {
	private static final long serialVersionUID = 1L;

	public HorizontalPolylineNode() {

		name = "水平折线";

		layer = 79;
	}

	public HorizontalPolylineNode(HorizontalPolylineNode polylineNode) {
		super(polylineNode);
	}
}
