package com.norvovik.geom;

import com.norvovik.shape.AbstractEllipseShape;

/**
 * 接合 (Visio 类型 42)，圆形节点
 */
public class JunctionNode extends AbstractEllipseShape {

	public JunctionNode() {
		typeName = "接合";
		// The layer holds Visio type 42, and the circle is 24 by 24.
		layer = 42;
		ellipse.width = 24;
		ellipse.height = 24;
	}

	public JunctionNode(JunctionNode s) {
		super(s);
	}
}
