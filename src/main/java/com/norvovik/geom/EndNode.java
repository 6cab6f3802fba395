/*
 * Draws an end marker: an outlined 30 by 30 ellipse with a smaller filled circle inset 3 pixels on
 * every side. The circle keeps the size set at construction and has only its position re-synced to
 * the ellipse on each draw, just before it is filled. Handles, when shown, are painted before the
 * outline, so the ellipse border ends up on top.
 */
package com.norvovik.geom;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Ellipse2D;

import com.norvovik.Figure.Palette;
import com.norvovik.shape.AbstractEllipseShape;

/**
 * 结束节点
 * 
 *
 */
public class EndNode extends AbstractEllipseShape {

	private static final long serialVersionUID = 4648377075935137511L;
    /**
     * 用于绘制的圆形
     */
    private Ellipse2D.Double circle = null;
    /**
     * 内部缩进距离
     */
    private double inset = 3.0d;
    
	public EndNode() {

		typeName = "结束";

		layer = 12;
		ellipse.width = 30;
		// The inner circle is built from these sizes minus twice the 3-pixel inset, giving 24 by
		// 24. Its x and y are overwritten by syncCircle on every draw.
		ellipse.height = 30;
		
		// 内部填充的圆
		circle = new Ellipse2D.Double(inset, inset, ellipse.width - 6, ellipse.height - 6);
	}

	public EndNode(EndNode endNode) {
		// Because the circle instance is shared, each node's draw moves it to that node's own
		// ellipse just before filling, so each copy still paints at its own place.
		super(endNode);
		// 与原节点共用内部圆
		circle = endNode.circle; 
		
	}

	@Override
	public void draw(Graphics2D graphics, boolean handles) {
		
        // 更新链接点的位置
        updateLinks();
		
        // 同步 circle 的位置
        syncCircle();
		
        // 绘制背景色
        if (this.selected) {
            // 当前节点被选中时的颜色
            graphics.setColor(Palette.FOCUS);
            graphics.fill(circle);
        } 
        else {
             // 当前节点未被选中时的颜色
            graphics.setColor(Palette.DEEP_PURPLE);
            graphics.fill(circle);
        }
		
        // 绘制节点
        graphics.setColor(Palette.BLACK);
        // 绘制节点的调节点和链接点
        if (handles) {
        	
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
	
	        graphics.setColor(Palette.BLACK);
        }
        graphics.setColor(Palette.BLACK);
		graphics.setStroke(OUTLINE_STROKE);
		graphics.draw(ellipse);
	}
    
	/**
	 * 同步更改小圆环的位置
	 */
	private void syncCircle() {
		// Only the origin follows the ellipse; width and height stay as constructed even if the
		// ellipse size changes.
		circle.x = ellipse.x + inset;
	    circle.y = ellipse.y + inset;
	}
	
	@Override
	public int hitHandle(Point p) {
		// Every point yields handle index 0, so callers get the same index wherever the press
		// lands.
		return 0;
	}	

}
