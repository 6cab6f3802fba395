/*
 * Draws a swimlane: a tall rectangle, 200 by 1000 by default, whose 45-pixel title bar across the
 * top is the only filled part. The lane moves only horizontally, through move, nudge and the
 * centre handle. It is picked only on its title bar or handle areas, so clicks in its body return
 * null. It takes no part in linking: updateLinks is empty and every connection method returns
 * false or null.
 */
package com.norvovik.geom;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import com.norvovik.Figure;
import com.norvovik.Figure.Palette;
import com.norvovik.shape.RectangleFigure;

/**
 * 
 * 内嵌节点——泳道
 *
 */
public class RiverNode extends RectangleFigure {
	private static final long serialVersionUID = -4172029727364759058L;

	/**
	 * 顶部标题栏的小矩形框部分
	 */
	protected Rectangle2D.Double titleBar;

	public RiverNode() {
		super();

		name = "泳道";
		priority = 63;
		
		bounds.width = 200;
		bounds.height = 1000;
	
		// The title bar is fixed at 45 pixels tall; syncTitleRect later copies only position and
		// width.
		titleBar = new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, 45);
	}
	
	public RiverNode(RiverNode riverNode) {
		super(riverNode);

		titleBar = new Rectangle2D.Double(riverNode.titleBar.x, riverNode.titleBar.y, riverNode.titleBar.width, riverNode.titleBar.height);
	}
	
	/**
	 * 同步更新titleBar的矩形边界
	 */
	private void syncTitleRect() {
		titleBar.x = bounds.x;
		titleBar.y = bounds.y;
		// The height is not synced, so the bar stays 45 tall whatever the lane height.
		titleBar.width = bounds.width;
	}
	
	/**
	 * Left empty, so draw refreshes no link points for the lane.
	 */
	@Override
	protected void updateLinks() {
			
	}
	

	@Override
	public void draw(Graphics2D graphics, boolean showHandles) {
		
        // 同步 titleBar 的位置和宽度
		syncTitleRect();
		// 更新链接
		updateLinks();
		
        // 绘制背景色
        if (selected) {
        	
            // 当前节点是选中的节点
            graphics.setColor(Palette.SELECTION);
            graphics.fill(titleBar);
        } 
        else {
        	
            // 当前节点不是选中的节点
            graphics.setColor(Palette.CYAN);
            graphics.fill(titleBar);
        }
	    
		graphics.setColor(Palette.HANDLE_COLOR);
		// Only the bottom, left and right handles are painted, though contains2 also tests the top
		// handle area.
		if (showHandles) {
			
	        
			Rectangle bottom = handleBottom();
			Rectangle left = handleLeft();
			Rectangle right = handleRight();
			graphics.draw(bottom);
			graphics.draw(left);
			graphics.draw(right);
			graphics.fill(bottom);
			graphics.fill(left);
			graphics.fill(right);
			
			graphics.setColor(Palette.BLACK);
		}
        // 绘制外框
        graphics.setColor(Palette.BLACK);
        graphics.setStroke(OUTLINE_STROKE);
        graphics.draw(bounds); 
        
        // 绘制标题栏
        graphics.draw(titleBar);
        
        // 绘制文字
	    graphics.setColor(Palette.BLACK);
	    graphics.setFont(LABEL_FONT);
	    final FontMetrics fm = graphics.getFontMetrics();
	    final int width = fm.stringWidth(name);
	    // The baseline is the fixed coordinate 25 rather than an offset from bounds.y; move, nudge
	    // and resize here never change bounds.y.
	    graphics.drawString(name, (int) (bounds.x + bounds.width / 2d - width / 2), 25);
	}
	
	
	@Override
	public void resize(Point p, int handle) {
		int x = p.x, y = p.y;

		// Coordinates are raised to at least half the current size, so with height 1000 a bottom
		// drag to y 300 is treated as 500.
		x = (int) Math.max(bounds.width / 2d, x);
		y = (int) Math.max(bounds.height / 2d, y);

		switch (handle) {
		case 0:
			// A centre drag repositions x only; y is ignored, matching move.
			bounds.x = x - bounds.getWidth() / 2d;// 物体的外包矩形中心移动位置
			break;

		case 4:// 拖动左侧，保证最小宽度
			// Width becomes the right edge minus x, keeping the right edge fixed, and drags that
			// would leave under 20 pixels are ignored.
			if (x > (bounds.x + bounds.width) - 20)
				return;
			if (x > bounds.x) {
				bounds.width -= (x - bounds.x);
				bounds.x = x;
			} 
			else {
				bounds.width += (bounds.x - x);
				bounds.x = x;
			}
			break;

		case 5:
			if (x < bounds.x + 20)
				return;
			bounds.width = x - bounds.x;// 利用简单的计算更改界
			break;
		
		case 3:
			// A bottom-edge drag is refused unless it lands more than 250 below the top. With the
			// top at 0 and height 1000, a drag to 300 is clamped to 500, giving height 500; a
			// second drag to 300 then passes and gives height 300.
			if (y <= bounds.y + 250)
				return;
			bounds.height = y - bounds.y;//利用简单的计算更改界
			break;
		}
	}
	
	/**
	 * 泳道只允许水平移动
	 */
	@Override
	public void move(Point newPt, Point anchorPt) {
		// Any vertical offset between the two points is discarded.
		bounds.x = bounds.x + newPt.x - anchorPt.x;
	}
	
	@Override
	public Figure pick(MouseEvent e) {
		// A hit on the title bar or any of the four handle areas returns the lane; anywhere else
		// returns null.
		if (contains2(new Point(e.getX(), e.getY()))) 
			return this;
		
		Point2D.Double p = new Point2D.Double(e.getX(), e.getY());
		
		if (titleBar.contains(p))
			return this;
		return null;
	}
	
	/**
	 * 重写此函数，判断交互操作是否在泳道上进行
	 */
	@Override
	public boolean contains2(Point p) {
		final Rectangle top = handleTop();
		final Rectangle bottom = handleBottom();
		final Rectangle left = handleLeft();
		final Rectangle right = handleRight();
		if (titleBar.contains(p))//在标题栏上可进行拖动操作
			return true;
		if (top.contains(p))
			return true;
		if (bottom.contains(p))
			return true;
		if (left.contains(p))
			return true;
		if (right.contains(p))
			return true;
		return false;
	}
	
	
	
	@Override
	public void nudge(KeyEvent e, int threshold) {
		// The left and right arrow keys shift the lane by 5 pixels; threshold and all other keys
		// have no effect.
		if (KeyEvent.VK_LEFT == e.getKeyCode())
			bounds.x -= 5;
		else if (KeyEvent.VK_RIGHT == e.getKeyCode())
			bounds.x += 5;
		
	}	
	
	
	/**
	 * This and the following overrides refuse every connect, disconnect, clear and detach request
	 * and report no links.
	 */
	@Override
	public boolean connectTo(Figure src) {
		return false;
	}
	
	@Override
	public boolean connectAt(Figure src, int idx) {
		return false;
	}
	
	@Override
	public Object getLinks() {
		return null;
	}
	
	@Override
	public boolean clear() {
		return false;
	}
	
	@Override
	public boolean disconnect(Figure src) {
		return false;
	}
	
	@Override
	public boolean canDetach(int idx) {
		return false;
	}


}
