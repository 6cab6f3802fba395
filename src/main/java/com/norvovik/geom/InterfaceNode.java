/*
 * Draws an interface box: an outer rectangle, 76 by 35 by default, whose upper 25-pixel band is
 * filled and outlined, leaving a 10-pixel margin below it unfilled. On each draw the band is
 * re-synced from the bounds before painting, and the label is centred within the band rather than
 * the whole box. Dragging can move the box or change its width from the left or right edge.
 */
package com.norvovik.geom;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import com.norvovik.Figure.Palette;
import com.norvovik.shape.RectangleFigure;

/**
 * 接口节点
 * 
 * 接口节点，多了bodyRect一个变量
 * 
 */
public class InterfaceNode extends RectangleFigure {
	private static final long serialVersionUID = -8373992754003438669L;
	
	/**
	 * Field initialisers run before the constructor body, so bounds.height there becomes 25 plus
	 * 10, that is 35.
	 */
	double bottomMargin = 10;

	public InterfaceNode() {
		super();

		name = "接口";
		priority = 76;
		bounds.width = 76;
		// The band starts at the full bounds size; syncBodyRect cuts its height to 25 on the first
		// draw.
		bounds.height = 25 + bottomMargin;
	
		// 添加小矩形节的部分
		bodyRect = new Rectangle2D.Double(bounds.x, bounds.y, bounds.width, bounds.height);
	}
	
	/**
	 * Filled area of the box, kept in step with bounds by syncBodyRect.
	 */
	protected Rectangle2D.Double bodyRect;
	
	
    
	
	public InterfaceNode(InterfaceNode r) {
		super(r);

		// 添加小矩形节的部分
		bodyRect = new Rectangle2D.Double(r.bodyRect.x, r.bodyRect.y, r.bodyRect.width, r.bodyRect.height); 
	}

	/**
	 * 同步更新bodyRect
	 */
	private void syncBodyRect() {
		bodyRect.x = bounds.x;
		bodyRect.y = bounds.y;
		bodyRect.width = bounds.width;
		// The height is fixed rather than copied, so the band keeps its size however tall the box
		// is.
		bodyRect.height = 25;
	}
	
	/**
	 * @param p 鼠标移动位置
	 * @param handle 拖动的手柄描述
	 */
	@Override
	public void resize(Point p, int handle) {
		int x = p.x, y = p.y;

		// Coordinates are raised to at least half the current size; with width 76, any x below 38
		// becomes 38.
		x = (int) Math.max(x, bounds.width / 2d);
		y = (int) Math.max(y, bounds.height / 2d);

		// Handle values other than 0, 4 and 5 leave the bounds unchanged.
		switch (handle) {
		case 0:
			bounds.x = x - bounds.getWidth() / 2d;// 物体的外包矩形中心移动位置
			bounds.y = y - bounds.getHeight() / 2d;
			break;

		case 4:// 拖动左侧
			// Points within 20 of the right edge are ignored. Both branches set the width to the
			// right edge minus x, keeping the right edge fixed: with x 100 and width 76, x 120
			// gives width 56 and x 90 gives width 86.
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

		case 5:// 拖动右侧
			// A right-edge drag is refused when the width would fall below 20.
			if (x < bounds.x + 20)
				return;
			bounds.width = x - bounds.x;// 利用简单的计算更改界
			break;
		}
	}
	
	/**
	 * 绘制矩形图形，并在矩形区域中绘制名称，并在绘制句柄时绘制链接点和调节点。
	 *
	 * @param graphics Graphics2D对象，用于绘制图形
	 * @param handles 是否绘制句柄
	 */
	@Override
	public void draw(Graphics2D graphics, boolean handles) {
	    // 同步矩形框
	    syncBodyRect();
	    // 更新链接
	    updateLinks();
	
	    // 绘制背景色
	    if (selected) {
	        // 设置选中状态的背景色
	        graphics.setColor(Palette.HOVER);
	        graphics.fill(bodyRect);
	    } else {
	        // 设置非选中状态的背景色
	        graphics.setColor(Palette.LAVENDER);
	        graphics.fill(bodyRect);
	    }

	    // 绘制外框
	    graphics.setColor(Palette.BLACK);
	    graphics.setStroke(OUTLINE_STROKE);
	    graphics.draw(bounds);
	    
	    // 绘制小矩形框节
	    graphics.draw(bodyRect);
	    // 绘制节点的can link点和可调节点
	    graphics.setColor(Palette.HANDLE_COLOR);
	    if (handles) {
	        // 获取矩形框的顶部手柄
	        Rectangle top = handleTop();
	        // 获取矩形框的底部手柄
	        Rectangle bottom = handleBottom();
	        // 获取矩形框的左侧手柄
	        Rectangle left = handleLeft();
	        // 获取矩形框的右侧手柄
	        Rectangle right = handleRight();

	        // 绘制可调节点
	        graphics.draw(top);
	        graphics.draw(bottom);
	        graphics.draw(left);
	        graphics.draw(right);

	        // 绘制可连接点
	        graphics.fill(top);
	        graphics.fill(bottom);
	        graphics.fill(left);
	        graphics.fill(right);

	        graphics.setColor(Palette.BLACK);
	    }
	    // 在矩形框中绘制名称
	    graphics.setColor(Palette.BLACK);
	    graphics.setFont(LABEL_FONT);
	    FontMetrics metrics = graphics.getFontMetrics();
	    int width = metrics.stringWidth(name);
	    int heightFont = metrics.getHeight();
	    // The vertical centre uses the height minus the margin, so for a 35-tall box the label
	    // centres 12.5 below the top, inside the band.
	    graphics.drawString(name, (int) (bounds.x + bounds.width / 2d - width / 2), (int) (bounds.y + (bounds.height - bottomMargin) / 2d + heightFont / 4));
	}
}
