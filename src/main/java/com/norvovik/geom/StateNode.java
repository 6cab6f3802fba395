/*
 * Draws a state figure, 75 by 25 by default, by letting AbstractEllipseShape draw the shape and
 * then writing the type name centred on top of it.
 */
package com.norvovik.geom;

import java.awt.FontMetrics;
import java.awt.Graphics2D;

import com.norvovik.Figure.Palette;
import com.norvovik.shape.AbstractEllipseShape;

/**
 * 状态节点
 *
 */
public class StateNode extends AbstractEllipseShape {
	private static final long serialVersionUID = -4211290264286229282L;

	public StateNode() {

		typeName = "状态";

		layer = 2;
		// The label in draw is centred from this box: a 30-pixel name in a box at x 0 starts at
		// 37.5 minus 15, truncated to 22.
		ellipse.width = 75;
		ellipse.height = 25;
	}

	public StateNode(StateNode s) {
		super(s);
	}

	/**
	 * 绘制状态节点，包括基本图形和文本标签
	 * 
	 * @param g Graphics2D对象，用于绘制图形
	 * @param handles 是否绘制手柄
	 */
	@Override
	public void draw(Graphics2D g, boolean handles) {
	    // 调用父类的draw方法，绘制基本状态节点
	    super.draw(g, handles);
	    
	    // 设置画笔颜色为黑色，绘制文本标签
	    g.setColor(Palette.BLACK);
	    // 设置绘制文本的字体
	    g.setFont(LABEL_FONT);
	    // 获取当前字体相关信息
	    FontMetrics metrics = g.getFontMetrics();
	    // 获取文本宽度
	    int stringWidth = metrics.stringWidth(typeName);
	    // 获取文本高度
	    int fontHeight = metrics.getHeight();
	    // 绘制文本，使其在状态节点中居中显示
	    g.drawString(typeName, (int)(ellipse.x + ellipse.width / 2.0d - stringWidth / 2), (int)(ellipse.y + ellipse.height / 2.0d + fontHeight / 4));
	}



}
