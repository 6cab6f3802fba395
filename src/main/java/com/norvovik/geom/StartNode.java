/*
 * Draws a start marker as a 30 by 30 ellipse filled by selection state, with no text label. Each
 * draw refreshes the link points, fills the ellipse, paints the four handles in black when asked,
 * then outlines the ellipse last so the border sits above the fill and handles.
 */
package com.norvovik.geom;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

import com.norvovik.Figure.Palette;
import com.norvovik.shape.AbstractEllipseShape;

/**
 * 开始节点
 * 
 *
 */
public class StartNode extends AbstractEllipseShape {
	private static final long serialVersionUID = 3553268168333091108L;

	public StartNode() {

		typeName = "开始";

		layer = 10;
		ellipse.width = 30;
		ellipse.height = 30;
	}

	public StartNode(StartNode s) {
		super(s);
	}


    /**
     * 绘制图形
     *
     * @param graphics 图形上下文
     * @param showHandles 是否显示控制点
     */
	@Override
	public void draw(Graphics2D graphics, boolean showHandles) {
	
	    // 更新链接点的位置
	    updateLinks();
	
	    // 绘制背景色
	    if (this.selected) {
	        graphics.setColor(Palette.ACTIVE);  // 设置选中状态的背景色
	        graphics.fill(ellipse);
	    }
	    else {
	        graphics.setColor(Palette.PURPLE);  // 设置默认状态的背景色
	        graphics.fill(ellipse);
	    }
	
	    // 绘制节点
	    if (showHandles) {
	        
	        // Handles here are drawn in black, not in the handle colour.
	        graphics.setColor(Palette.BLACK);  // 设置控制点颜色为黑色
	        
	        Rectangle top = getTopHandle();
	        Rectangle bottom = getBottomHandle();
	        Rectangle left = getLeftHandle();
	        Rectangle right = getRightHandle();
	        
	        graphics.draw(top);
	        graphics.draw(bottom);
	        graphics.draw(left);
	        graphics.draw(right);
	
	        graphics.fill(top);
	        graphics.fill(bottom);
	        graphics.fill(left);
	        graphics.fill(right);
			
	    }
	    
	    graphics.setColor(Palette.BLACK);  // 设置边框颜色为黑色
	    graphics.setStroke(OUTLINE_STROKE);  // 设置边线样式
	    // The outline is drawn after the handles, so it overlaps them where they meet the ellipse
	    // edge.
	    graphics.draw(ellipse);
	}

	/**
	 * Returns handle index 0 for every point, whatever its location.
	 */
	@Override
	public int hitHandle(Point p) {
		return 0;
	}

}
