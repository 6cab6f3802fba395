/*
 * Draws a diamond-shaped flow figure inside the ellipse box it inherits, 75 by 25 by default. Each
 * draw refreshes the link points, builds the diamond from the box's edge midpoints and fills it by
 * selection state. It then outlines it, paints the four handles when asked, and writes the type
 * label last so the fill never covers it.
 */
package com.norvovik.geom;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.geom.GeneralPath;

import com.norvovik.Figure.Palette;
import com.norvovik.shape.AbstractEllipseShape;

/**
* 条件节点
* 
*/
public class ConditionNode extends AbstractEllipseShape {
	private static final long serialVersionUID = 1L;

	public ConditionNode() {

		typeName = "条件";

		layer = 77;
		ellipse.width = 75;
		ellipse.height = 25;
	}

	public ConditionNode(ConditionNode conditionNode) {
		super(conditionNode);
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
		
		// The vertices are the top, left, bottom and right edge midpoints. With the box at 0,0
		// sized 75 by 25, centerX truncates 37.5 to 37 and centerY truncates 12.5 to 12, giving
		// 37,0 then 0,12 then 37,25 then 75,12.
		Polygon polygon = new Polygon();
		
		// 计算多边形的点
        int centerX = (int) (ellipse.x + ellipse.width / 2d);
        int centerY = (int) (ellipse.y + ellipse.height / 2d);
	
        polygon.addPoint(centerX, (int) ellipse.y);
        polygon.addPoint((int) ellipse.x, centerY);
        polygon.addPoint(centerX, (int) (ellipse.y + ellipse.height));
        polygon.addPoint((int) (ellipse.x + ellipse.width), centerY);
        
        GeneralPath p = new GeneralPath(polygon);
        
        // 绘制背景色
        if (selected) {
            // 当前节点是选中的节点
            graphics.setColor(Palette.HIGHLIGHT);
        } 
        else {
            // 当前节点不是选中的节点
            graphics.setColor(Palette.MINT);
        }
		
        // The fill comes before the outline so the black border stays visible over the coloured
        // area.
        graphics.fill(p);
		
		// 绘制轮廓
		graphics.setColor(Palette.BLACK);
        graphics.setStroke(OUTLINE_STROKE);
		graphics.draw(p);
	    
		graphics.setColor(Palette.HANDLE_COLOR);
		// 绘制节点的调节点和链接点
		if (showHandles) {
		        
	        // Each handle rectangle is outlined and then filled in the handle colour.
	        Rectangle top = getTopHandle();
	        Rectangle bottom = getBottomHandle();
	        Rectangle left = getLeftHandle();
	        Rectangle right = getRightHandle();
	        
	        graphics.draw(top);
	        graphics.draw(bottom);
	        graphics.draw(left);
	        graphics.draw(right);
	
	        graphics.fill(getTopHandle());
	        graphics.fill(getBottomHandle());
	        graphics.fill(left);
	        graphics.fill(right);
	
	        graphics.setColor(Palette.BLACK);
		}
		graphics.setColor(Palette.BLACK);
		graphics.setFont(LABEL_FONT);
		FontMetrics metrics = graphics.getFontMetrics();
		int stringWidth = metrics.stringWidth(typeName);
		int fontHeight = metrics.getHeight();
		// Integer halving of the text width centres the label horizontally, and adding a quarter
		// of the font height drops the baseline near the middle. A 24-pixel label in a box at x 0
		// starts at 37.5 minus 12, truncated to 25.
		graphics.drawString(typeName, (int) (ellipse.x + ellipse.width / 2d - stringWidth / 2), (int) (ellipse.y + ellipse.height / 2d + fontHeight / 4));
	}

}
