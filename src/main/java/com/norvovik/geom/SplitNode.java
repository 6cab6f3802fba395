package com.norvovik.geom;

import com.norvovik.shape.AbstractEllipseShape;

/**
 * 裂心 (Visio 类型 62)，圆形节点
 */
public class SplitNode extends AbstractEllipseShape {

	public SplitNode() {
		typeName = "裂心";
		// The layer holds Visio type 62, and the circle is 24 by 24.
		layer = 62;
		ellipse.width = 24;
		ellipse.height = 24;
	}

	public SplitNode(SplitNode s) {
		super(s);
	}
}
