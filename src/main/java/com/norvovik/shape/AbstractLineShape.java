/*
 * Models an editable straight segment with an arrowhead made of two short wings at its end point,
 * plus three 8x8 handles at the start, end and midpoint. updateHandles recomputes the handles and
 * wings from the current line. draw calls it first, so edits made by resize, move, nudge or
 * setLine appear on the next paint, and later hit tests use those refreshed handles. Two slots in
 * attached hold connected figures by index: connectAt fills them, and canDetach, disconnect and
 * clear empty them. Equality compares class and shapeId, and hashCode uses shapeId alone.
 */
package com.norvovik.shape;

import com.norvovik.Figure;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import ixvavex.tcder.util.IdGenerator;

/**
 * 线性图形（线、箭头）的基本实现
 */
public abstract class AbstractLineShape implements Figure {

    private static final long serialVersionUID = 1L;

    /** 实现一个箭头必须要两条线 */
    protected Line2D.Double wingOne, wingTwo;
    /** 箭头的长度 */
    private int arrowLength = 15;
    /** 图层层次,优先级 */
    protected int layer = -10;
    /** 形状id */
    protected long shapeId = IdGenerator.nextId().intValue();
    /** 形状名称 */
    protected String name = "AbstractLineShape";
    /** 当前形状和其他形状链接对象 */
    protected Object[] attached = null;
    /** 当前形状是否 选中状态 */
    protected boolean selected = false;
    
    /**
     * The default segment is a horizontal 90-pixel line from (30,30) to (120,30).
     */
    protected Line2D.Double line = new Line2D.Double(30, 30, 120, 30);
    /** 以下为调整大小用的控制点 */
    protected Rectangle startHandle; 
    protected Rectangle endHandle;
    protected Rectangle midHandle;
    /**
     * Only the no-argument constructor fills this from CommonUtils; copies keep the int default
     * until setDpi is called.
     */
    private int screenResolution;

    // 初始化一些图形状态
    {
    	// The instance initializer runs before either constructor body, so the handles and wings
    	// exist before updateHandles or draw touch them.
    	wingOne = new Line2D.Double(0, 0, 0, 0);
    	wingTwo = new Line2D.Double(0, 0, 0, 0);
    	startHandle = new Rectangle(0, 0, 8, 8);
    	endHandle = new Rectangle(0, 0, 8, 8);
    	midHandle = new Rectangle(0, 0, 8, 8);
    }
    
    public AbstractLineShape() {
    	// New shapes start selected, with two empty attachment slots, and the handles are placed
    	// around the default line.
    	selected = true;
        attached = new Object[2];
        screenResolution = ixvavex.tcder.util.CommonUtils.screenResolution;
        this.updateHandles();
   }

    /**
     * 复制一个对象 这里只实现了必要的属性 拷贝
     * 
     * @param copy 拷贝的源
     */
    public AbstractLineShape(AbstractLineShape copy) {
        // The copy gets the name, the layer and a new Line2D with the same endpoints, so moving
        // one shape does not move the other. It also gets its own shapeId from the field
        // initializer and empty attachments, and its handles stay at the origin until the first
        // draw.
        name = copy.name;
        selected = true;
        line = new Line2D.Double(copy.line.x1, copy.line.y1, copy.line.x2, copy.line.y2);
        layer = copy.getPriority();
        attached = new Object[2];
    }
    
    @Override
    public void draw(Graphics2D g2d,boolean isDial) {
        // Refreshing first keeps the painted handles, and the later hit tests against them, in
        // step with the latest geometry.
        this.updateHandles();
        if (selected) {
            g2d.setColor(Figure.Palette.DRAG);
        } else {
            g2d.setColor(Figure.Palette.DEFAULT_TEXT);
        }
        g2d.setStroke(Figure.OUTLINE_STROKE);
        g2d.draw(line);
        g2d.draw(wingOne);
        g2d.draw(wingTwo);
        g2d.setColor(Figure.Palette.HANDLE_COLOR);
        // Handles are stroked and then filled in HANDLE_COLOR only in the isDial pass, after which
        // the colour is set to BLACK.
        if (isDial) {// 绘制一些在其他层绘制可视化编辑图形操作
            g2d.draw(this.startHandle);
            g2d.draw(this.endHandle);
            g2d.draw(this.midHandle);
            g2d.fill(this.startHandle);
            g2d.fill(this.endHandle);
            g2d.fill(this.midHandle);

            // 调色板要及时恢正它
            g2d.setColor(Figure.Palette.BLACK);
        }
    }
    
    @Override
    public long getId(){
        return shapeId;
    }
    
    @Override
    public int getPriority(){
        return layer;
    }
    
    @Override
    public String getName(){
        return name;
    }
    
    /**
     * 6 起点控制点, 8 终点控制点, 其他为 7
     */
    @Override
    public int hitHandle(Point p) {
        // The start handle is checked before the end handle, so on a line shorter than a handle
        // the start wins. Any other point, even one off the shape, yields 7, which resize treats
        // as a whole-line drag.
        if (startHandle.contains(p)) {
            return 6;
        } else if (endHandle.contains(p)) {
            return 8;
        }
        return 7;
    }
    
    @Override
    public void resize(Point p, int id) {
        int x = p.x;
        int y = p.y;
        int diffx, diffy;

        // Cases 0 and 7 translate the line so its midpoint lands on p. Example: for
        // (30,30)-(120,30) and p=(100,50), the midpoint is (75,30) by integer division, so
        // diff=(25,20) and the line becomes (55,50)-(145,50). Cases 6 and 8 move only the start or
        // the end point.
        switch (id) {
            case 0:
                // this is if we are doing MID dragging
                diffx = x - (int) (line.x2 + line.x1) / 2;
                diffy = y - (int) (line.y2 + line.y1) / 2;
                line.x1 += diffx;
                line.x2 += diffx;
                line.y1 += diffy;
                line.y2 += diffy;
                break;

            case 6:
                line.x1 = x;
                line.y1 = y;
                break;

            case 7:
                // this is if we are doing MID dragging
                diffx = x - (int) (line.x2 + line.x1) / 2;
                diffy = y - (int) (line.y2 + line.y1) / 2;
                line.x1 += diffx;
                line.x2 += diffx;
                line.y1 += diffy;
                line.y2 += diffy;
                break;

            case 8:
                line.x2 = x;
                line.y2 = y;
                break;

            default:
                break;
        }
    }
    
    @Override
    public void move(Point aPoint, Point bPoint){
        // Both endpoints shift by aPoint minus bPoint, so aPoint is the current drag position and
        // bPoint the previous one. Example: (110,40) after (100,30) moves the line by (10,10).
        int moveX = aPoint.x - bPoint.x;
        int moveY = aPoint.y - bPoint.y;
        line.x1 += moveX;
        line.y1 += moveY;
        line.x2 += moveX;
        line.y2 += moveY;
    }
    
    @Override
    public void nudge(KeyEvent e,int nudgeAmount) {
        // Each arrow key shifts both endpoints by a fixed 5 pixels, and any other key leaves the
        // line unchanged.
        if (KeyEvent.VK_UP == e.getKeyCode()) {
            line.y1 = line.y1 - 5;
            line.y2 = line.y2 - 5;
        } else if (KeyEvent.VK_DOWN == e.getKeyCode()) {
            line.y1 = line.y1 + 5;
            line.y2 = line.y2 + 5;
        } else if (KeyEvent.VK_LEFT == e.getKeyCode()) {
            line.x1 = line.x1 - 5;
            line.x2 = line.x2 - 5;
        } else if (KeyEvent.VK_RIGHT == e.getKeyCode()) {
            line.x1 = line.x1 + 5;
            line.x2 = line.x2 + 5;
        }
    }
    
    /**
     * 刷新控制点位置 并计算 箭头
     */
    private void updateHandles() {
        // Offsetting by half of the 8-pixel handle centres each handle on its point.
        int h = 4;
        startHandle.x = (int) (line.x1 - h);
        startHandle.y = (int) (line.y1 - h);
        endHandle.x = (int) (line.x2 - h);
        endHandle.y = (int) (line.y2 - h);
        midHandle.x = (int) ((line.x2 + line.x1) / 2.0 - h);
        midHandle.y = (int) ((line.y2 + line.y1) / 2.0 - h);

        // When the line has zero length the wings are not recomputed, which avoids dividing by
        // zero, and they keep their previous positions.
        double lgt = Math.abs(Point2D.distance(line.x1, line.y1, line.x2, line.y2));
        if (lgt > 0) {
            // Each wing starts from the end point and steps toward the start, tilted by half the
            // perpendicular, normalized by the length and scaled by arrowLength. Example: for
            // (30,30)-(120,30), lgt=90 and the wings start at (105,37) and (105,22), both
            // truncated, and end at (120,30).
            wingOne.x1 = (int) (line.x2 + arrowLength * (line.x1 - line.x2 + (line.y1 - line.y2) / 2) / lgt);
            wingOne.y1 = (int) (line.y2 + arrowLength * (line.y1 - line.y2 - (line.x1 - line.x2) / 2) / lgt);
            wingTwo.x1 = (int) (line.x2 + arrowLength * (line.x1 - line.x2 - (line.y1 - line.y2) / 2) / lgt);
            wingTwo.y1 = (int) (line.y2 + arrowLength * (line.y1 - line.y2 + (line.x1 - line.x2) / 2) / lgt);
            wingOne.x2 = line.x2;
            wingOne.y2 = line.y2;
            wingTwo.x2 = line.x2;
            wingTwo.y2 = line.y2;
        }
    }
    
    public boolean canDetach(int n){
        // n must be 0 or 1, or the array access throws. The result is true in every case.
        attached[n] = null;
        return true;
    }
    
    public boolean connectAt(Figure f,int n){
        // f replaces whatever slot n held, and n has the same 0..1 range.
        attached[n] = f;
        return true;
    }
    
    @Override
    public void setSelected(boolean selected){
        this.selected = selected;
    }
    
    @Override
    public void setName(String name){
        this.name = name;
    }
    
    @Override
    public Figure pick(MouseEvent e){
        // if our shape's bounding box redo region contains x,y, return shape
        Point2D.Double p = new Point2D.Double(e.getX(),e.getY());
        // Line2D.contains always returns false because a line encloses no area, so in practice
        // hits come from the handle rectangles as they were at the last update.
        if (line.contains(p)) {return this;}
        if (startHandle.contains(p)) {return this;}
        if (midHandle.contains(p)) {return this;}
        if (endHandle.contains(p)) {return this;}
        if (wingOne.contains(p) || wingTwo.contains(p)) {return this;}
        return null;
    }
    
    @Override
    public Object getLinks() {
        return attached;
    }
    
    @Override
    public boolean contains2(Point p){
        if (line.contains(p)) {return true;}
        if (startHandle.contains(p)) {return true;}
        if (midHandle.contains(p)) {return true;}
        if (endHandle.contains(p)) {return true;}
        if (wingOne.contains(p) || wingTwo.contains(p)) {return true;}
        return false;
    }
    
    @Override
    public boolean isInside(Rectangle rect){
        // Only the two endpoints must lie in rect. The wings and handles are not considered.
        if(!rect.contains(new Point2D.Double(line.x1,line.y1))){
            return false;
        }
        if(!rect.contains(new Point2D.Double(line.x2,line.y2))){
            return false;
        }
        return true;
    }
    
    @Override
    public void setId(long id){
        this.shapeId = id;
    }

    @Override
    public void setPriority(int level){
        this.layer = level;
    }

	@Override
    public boolean connectTo(Figure f){
	    return false;
	}

	@Override
	public boolean disconnect(Figure f){
		// Every slot holding a figure equal to f is cleared, yet the method returns false.
		if(attached != null){
			for(int i = 0; i < attached.length; i++){
				if(attached[i] != null && attached[i].equals(f)){
					attached[i] = null;
				}
			}
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// The 64-bit id is folded to an int by XOR-ing its high and low halves, which keeps
		// hashCode consistent with equals.
		result = prime * result + (int) (shapeId ^ (shapeId >>> 32));
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing getClass makes instances of different subclasses unequal even when their ids
		// match.
		if (getClass() != obj.getClass())
			return false;
		AbstractLineShape other = (AbstractLineShape) obj;
		if (shapeId != other.shapeId)
			return false;
		return true;
	}

    /**
     * 获取图形的直线数据(包含2个点的坐标)
     * @return 直线图形
     */
    public Line2D.Double getLine() {
        // This returns the live object, so changes to it move the shape, and the handles follow at
        // the next draw or clear.
        return line;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean clear(){
        // 清除该图形的所有链接
        attached = new Object[2];
        this.updateHandles();
        return true;
    }
    
	/**
	 * 9 取中点, 1/3/5/7 取起点, 2/4/6/8 取终点, 其他返回原点
	 */
	public Point2D getAnchor(int direction) {
		double x = 0, y = 0;
		// Example: for the default line, 9 yields (75,30), 1 yields (30,30) and 2 yields (120,30).
		if (direction == 9) {
			x = (line.x1 + line.x2) / 2.0;
			y = (line.y1 + line.y2) / 2.0;
			return new Point2D.Double(x, y);
		}

		if (direction == 3 || direction == 5
				|| direction == 7 || direction == 1) {
			x = line.x1;
			y = line.y1;
			return new Point2D.Double(x, y);
		}
		if (direction == 4 || direction == 8
				|| direction == 6 || direction == 2) {
			x = line.x2;
			y = line.y2;
			return new Point2D.Double(x, y);
		}
		return new Point2D.Double();
	}

    public int getDpi() {
        return screenResolution;
    }

    public void setDpi(int screenResolution) {
        this.screenResolution = screenResolution;
    }

	public void setLine(Line2D.Double line) {
		// Only the reference is stored; the handles and wings catch up at the next draw or clear.
		this.line = line;
	}
	
}
