/*
 * Implements a rectangular figure kept as a double-precision box, with four 8×8 handles centred on
 * the midpoints of its sides that serve for picking, resizing and attaching line shapes. connectTo
 * finds the side a line end lies on, snaps that end to the side's handle centre and records an
 * Attachment. updateLinks repeats the snap for every attachment and runs in draw, setBounds and
 * clear. hitHandle returns the codes that resize reads to pick an edge, while getAnchor uses its
 * own code scheme. move, resize and nudge change bounds without re-snapping, so attached ends
 * catch up at the next draw.
 */
package com.norvovik.shape;

import com.norvovik.Attachment;
import com.norvovik.Figure;
import com.norvovik.geom.RiverNode;
import ixvavex.tcder.util.IdGenerator;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RectangleFigure implements Figure {
    private static final long serialVersionUID = -7453461640366049939L;
    protected int priority; // 图形的优先级
    protected long id; // 图形的ID
    protected String name; // 图形的名字
    protected boolean selected; // 标记图形是否被选择
    protected Rectangle2D.Double bounds; // 图形的包围盒
    /**
     * Holds one Attachment per connected line, giving the side (LEVEL_ONE to LEVEL_FOUR) and the
     * end of the line (MODE_NONE for start, MODE_FIRST for end); updateLinks casts each entry's
     * figure to AbstractLineShape.
     */
    protected List links;
    /**
     * Screen resolution taken at creation; this class only reads and writes it through getDpi and
     * setDpi.
     */
    private int dpi;

    /**
     * 创建一个默认的图形
     */
    public RectangleFigure() {
        // A fresh figure starts selected, with priority -10, at the origin, 70 wide and 500 tall;
        // the id is narrowed to int before being stored in the long field.
        priority = -10;
        id = IdGenerator.nextId().intValue();
        selected = false;
        selected = true;
        name = "AbstractRectangleShape";
        bounds = null;
        links = null;
        bounds = new Rectangle2D.Double(0, 0, 70.0, 500.0);
        links = new ArrayList();
        dpi = ixvavex.tcder.util.CommonUtils.screenResolution;
    }

    /**
     * 根据指定的图形创建一个图形
     * 
     */
    public RectangleFigure(RectangleFigure s) {
        // The copy gets a new id and its own Rectangle2D, so moving it leaves the source's box
        // alone; links start empty, so the copy is not attached to the source's lines.
        id = IdGenerator.nextId().intValue();
        selected = false;
        selected = true;
        bounds = new Rectangle2D.Double(s.getBounds().x, s.getBounds().y, s.getBounds().width,
            s.getBounds().height);
        name = s.name;
        priority = s.getPriority();
        links = new ArrayList();
    }

    /**
     * Re-snaps every attached line end to the current centre of the handle on its recorded side;
     * an Attachment whose figure is not an AbstractLineShape throws ClassCastException here.
     */
    protected void updateLinks() {
        Iterator iter;
        Attachment link;
        for (iter = links.iterator(); iter.hasNext();) {
            link = (Attachment)iter.next();
            updateLinkEnd(link.getEnd(), (AbstractLineShape)link.getFigure(), link.getRegion());
        }
    }

    /**
     * Splits the box into four triangles that meet at its centre, one per side, and also counts a
     * point inside a side's handle as that side. Sides are tested top, bottom, left, right, so a
     * point on a shared edge goes to the first match. For example, box (0,0,70,500) has centre
     * (35,250): (35,10) lies in the top triangle and gives LEVEL_ONE, (5,250) lies in the left one
     * and gives LEVEL_THREE, and a point outside both the box and the handles gives INDEX_NONE.
     */
    private int regionAt(int x, int y) {
        int ox, oy;
        int width, height;
        Rectangle tr, br, lr, rr;
        Point topLeft, bottomLeft, bottomRight, topRight;
        ox = (int)bounds.x;
        oy = (int)bounds.y;
        width = (int)bounds.width;
        height = (int)bounds.height;
        topLeft = new Point(ox, oy);
        bottomLeft = new Point(ox, oy + height);
        bottomRight = new Point(ox + width, oy + height);
        topRight = new Point(ox + width, oy);
        Point centre = new Point((topLeft.x + bottomRight.x) / 2, (topLeft.y + bottomRight.y)
            / 2);
        tr = handleTop();// 上面那个矩形点击区域
        br = handleBottom();// 下面的
        lr = handleLeft();// 左边的
        rr = handleRight();// 右边的
        Polygon rightTriangle = null;

        Point p = new Point(x, y);

        Polygon topTriangle = new Polygon();
        topTriangle.addPoint(topRight.x, topRight.y);
        topTriangle.addPoint(topLeft.x, topLeft.y);
        topTriangle.addPoint(centre.x, centre.y);
        if (topTriangle.contains(p) || tr.contains(p)) {
            return Figure.LEVEL_ONE;
        }

        Polygon bottomTriangle = new Polygon();
        bottomTriangle.addPoint(bottomLeft.x, bottomLeft.y);
        bottomTriangle.addPoint(bottomRight.x, bottomRight.y);
        bottomTriangle.addPoint(centre.x, centre.y);
        if (bottomTriangle.contains(p) || br.contains(p)) {
            return Figure.LEVEL_TWO;
        }

        Polygon leftTriangle = new Polygon();
        leftTriangle.addPoint(topLeft.x, topLeft.y);
        leftTriangle.addPoint(bottomLeft.x, bottomLeft.y);
        leftTriangle.addPoint(centre.x, centre.y);
        if (leftTriangle.contains(p) || lr.contains(p)) {
            return Figure.LEVEL_THREE;
        }

        rightTriangle = new Polygon();
        rightTriangle.addPoint(bottomRight.x, bottomRight.y);
        rightTriangle.addPoint(topRight.x, topRight.y);
        rightTriangle.addPoint(centre.x, centre.y);
        if (rightTriangle.contains(p) || rr.contains(p)) {
            return Figure.LEVEL_FOUR;
        }

        return Figure.INDEX_NONE;
    }

    /**
     * Moves one end of the line to the centre of the handle on side anchorPoint, found as the
     * handle origin plus 4 because handles are 8 square; for box (0,0,70,500) the top handle is at
     * (31,-4), so the end goes to (35,0). MODE_NONE sets the start (x1,y1) and MODE_FIRST sets the
     * end (x2,y2). An unknown side, such as INDEX_NONE from regionAt, returns before touching the
     * line, and an unknown direction also leaves it unchanged.
     */
    protected void updateLinkEnd(int direction, AbstractLineShape nodeFigure, int anchorPoint) {

        Point2D handleCentre = null;
        Point2D dataStatus = null;
        Rectangle topHandle = handleTop();
        Rectangle bottomHandle = handleBottom();
        Rectangle leftHandle = handleLeft();
        Rectangle rightHandle = handleRight();
        switch (anchorPoint) {
            case LEVEL_ONE:
                handleCentre = new Point2D.Double(topHandle.x + 4, topHandle.y + 4);
                break;
            case LEVEL_TWO:
                handleCentre = new Point2D.Double(bottomHandle.x + 4, bottomHandle.y + 4);
                break;
            case LEVEL_THREE:
                handleCentre = new Point2D.Double(leftHandle.x + 4, leftHandle.y + 4);
                break;
            case LEVEL_FOUR:
                handleCentre = new Point2D.Double(rightHandle.x + 4, rightHandle.y + 4);
                break;
            default:
                return;
        }
        switch (direction) {
            case Figure.MODE_NONE:
                nodeFigure.line.x1 = handleCentre.getX();
                nodeFigure.line.y1 = handleCentre.getY();
                break;
            case Figure.MODE_FIRST:
                nodeFigure.line.x2 = handleCentre.getX();
                nodeFigure.line.y2 = handleCentre.getY();
                break;
            default:
                break;
        }
    }

    /**
     * Attaches one free end of a line shape that lies on this figure, preferring the start when
     * both qualify. It returns false for a line already in links and otherwise returns true, even
     * when neither end attaches. The end is snapped first, then the line is told through
     * connectAt, then the Attachment is stored so that later updateLinks calls keep it snapped.
     */
    public boolean connectTo(Figure f) {
        AbstractLineShape line = (AbstractLineShape)f;
        int startX, startY;
        int endX, endY;
        boolean startIsFree = true;
        boolean endIsFree = true;
        if (links != null && links.size() > 0) {
            for (Iterator iter = links.iterator(); iter.hasNext();) {
                Attachment link = (Attachment)iter.next();
                if (link != null && link.getFigure().equals(f)) {
                    return false;
                }
            }
        }
        // The line's links are read as an array: an occupied slot MODE_NONE (0) marks the start as
        // taken, and any other occupied slot marks the end as taken.
        Object obj[] = (Object[])line.getLinks();
        for (int i = 0; i < obj.length; i++) {
            if (obj[i] != null && (obj[i] instanceof Figure)) {
                if (i == Figure.MODE_NONE) {
                    startIsFree = false;
                } else {
                    endIsFree = false;
                }
            }
        }
        startX = (int)line.line.x1;
        startY = (int)line.line.y1;
        endX = (int)line.line.x2;
        endY = (int)line.line.y2;
        // contains2 includes the handles, which reach 4 units past each side's midpoint, so an end
        // just beyond the box edge still attaches.
        if (contains2(new Point(startX, startY)) && startIsFree) {
            int region = regionAt(startX, startY);
            updateLinkEnd(Figure.MODE_NONE, line, region);
            line.connectAt(this, Figure.MODE_NONE);
            links.add(new Attachment(region, Figure.MODE_NONE, line));
        } else if (contains2(new Point(endX, endY)) && endIsFree) {
            int region = regionAt(endX, endY);
            updateLinkEnd(Figure.MODE_FIRST, line, region);
            line.connectAt(this, Figure.MODE_FIRST);
            links.add(new Attachment(region, Figure.MODE_FIRST, line));
        }
        return true;
    }

    /**
     * A rectangle never attaches itself to another figure's end, so this always returns false.
     */
    public boolean connectAt(Figure f, int direction) {
        return false;
    }

    /**
     * 选择图形
     * 
     * @param me 鼠标事件
     * @return 如果鼠标所在的点在包围盒内返回this,其它情况下返回null
     */
    public Figure pick(MouseEvent me) {
        // Only the box counts here; unlike contains2, a click on the part of a handle outside the
        // box returns null.
        Point2D.Double point = new Point2D.Double(me.getX(), me.getY());
        if (bounds.contains(point)) {
            return this;
        }
        return null;
    }

    /**
     * 判断图形处于指定的矩形的内
     * 
     * @param r 指定的矩形
     * @return <tt>true</tt> 图形完全处于指定的矩形的内
     */
    public boolean isInside(Rectangle r) {
        // Only the top-left corner of each handle is tested. The top and left handles start 4
        // units above and to the left of the box, so r must extend that far past those edges for
        // the figure to count as inside.
        Rectangle handleRect1 = handleTop();
        Rectangle handleRect2 = handleBottom();
        Rectangle handleRect3 = handleLeft();
        Rectangle handleRect4 = handleRight();
        if (!r.contains(new Point2D.Double(handleRect1.x, handleRect1.y))) {
            return false;
        }
        if (!r.contains(new Point2D.Double(handleRect2.x, handleRect2.y))) {
            return false;
        }
        if (!r.contains(new Point2D.Double(handleRect3.x, handleRect3.y))) {
            return false;
        }
        if (!r.contains(new Point2D.Double(handleRect4.x, handleRect4.y))) {
            return false;
        }
        return true;
    }

    /**
     * 判断图形是否包含指定的点
     * 
     * @param p 指定的点
     * @return <tt>true</tt>当前点在图形上或图形中或图形的手柄上
     */
    public boolean contains2(Point p) {
        if (bounds.contains(p)) {
            return true;
        }
        Rectangle tr = handleTop();// 上面那个矩形点击区域
        Rectangle br = handleBottom();// 下面的
        Rectangle lr = handleLeft();// 左边的
        Rectangle rr = handleRight();// 右边的
        if (tr.contains(p)) {
            return true;
        }
        if (br.contains(p)) {
            return true;
        }
        if (lr.contains(p)) {
            return true;
        }
        if (rr.contains(p)) {
            return true;
        }
        return false;
    }

    /**
     * 在指定的Graphics2D对象上绘制图形
     * 
     * @param g2d Graphics2D对象
     */
    public void draw(Graphics2D g2d, boolean showHandles) {
        // Re-snapping linked line ends first keeps them on the handles even after move, resize or
        // nudge, which change bounds without doing so.
        updateLinks();
        // A selected box is filled yellow before its outline is drawn; an unselected box is left
        // unfilled.
        if (selected) {
            g2d.setColor(Figure.Palette.YELLOW);
            g2d.fill(bounds);
        } else {
            g2d.setColor(Figure.Palette.BLACK);
        }
        g2d.setColor(Figure.Palette.BLACK);
        g2d.setStroke(OUTLINE_STROKE);
        g2d.draw(bounds);
        g2d.setColor(Figure.Palette.HANDLE_COLOR);
        // Handles are outlined and filled in HANDLE_COLOR, and the colour is set back to black
        // afterwards.
        if (showHandles) {
            Rectangle topHandle = handleTop();// 上面那个矩形点击区域
            Rectangle bottomHandle = handleBottom();// 下面的
            Rectangle leftHandle = handleLeft();// 左边的
            Rectangle rightHandle = handleRight();// 右边的
            g2d.draw(topHandle);
            g2d.draw(bottomHandle);
            g2d.draw(leftHandle);
            g2d.draw(rightHandle);
            g2d.fill(topHandle);
            g2d.fill(bottomHandle);
            g2d.fill(leftHandle);
            g2d.fill(rightHandle);
            g2d.setColor(Figure.Palette.BLACK);
        }
    }

    /**
     * Returns the live list, not a copy, so callers' changes alter this figure's attachments;
     * connectTo instead reads a line shape's links as Object[].
     */
    public Object getLinks() {
        return links;
    }

    /**
     * The returned codes are the ones resize reads: MODE_SECOND for the top edge, MODE_THIRD for
     * bottom, MODE_FOURTH for left, MODE_FIFTH for right, and MODE_NONE when no handle is hit.
     * Right is tested first, so where handles overlap on a very small box the right one wins.
     */
    public int hitHandle(Point point) {
        Rectangle tr = handleTop();// 上面那个矩形点击区域
        Rectangle br = handleBottom();// 下面的
        Rectangle lr = handleLeft();// 左边的
        Rectangle rr = handleRight();// 右边的
        if (rr.contains(point)) {
            return Figure.MODE_FIFTH;
        }
        if (br.contains(point)) {
            return Figure.MODE_THIRD;
        }
        if (tr.contains(point)) {
            return Figure.MODE_SECOND;
        }
        if (lr.contains(point)) {
            return Figure.MODE_FOURTH;
        }
        return Figure.MODE_NONE;
    }

    /**
     * Anchor codes map to box points; MODE_FIRST gives top centre, MODE_SECOND bottom centre,
     * STATE_NINE the centre, e.g. box (10,20,70,500) gives (45,270). Unknown codes give (0,0).
     */
    public Point2D getAnchor(int h) {
        Point2D.Double result = null;
        double x = 0.0;
        double y = 0.0;
        // These codes differ from hitHandle's: MODE_FIFTH, MODE_SIXTH, MODE_SEVENTH and
        // MODE_EIGHTH are the top-left, top-right, bottom-left and bottom-right corners, and
        // MODE_THIRD and MODE_FOURTH are the left and right midpoints.
        if (h == Figure.STATE_NINE) {
            x = (2.0 * bounds.x + bounds.width) / 2.0;
            y = (2.0 * bounds.y + bounds.height) / 2.0;
            result = new Point2D.Double(x, y);
        } else if (h == Figure.MODE_SEVENTH) {
            x = bounds.x;
            y = bounds.y + bounds.height;
            result = new Point2D.Double(x, y);
        } else if (h == Figure.MODE_SECOND) {
            x = bounds.x + bounds.width / 2.0;
            y = bounds.y + bounds.height;
            result = new Point2D.Double(x, y);
        } else if (h == Figure.MODE_EIGHTH) {
            x = bounds.x + bounds.width;
            y = bounds.y + bounds.height;
            result = new Point2D.Double(x, y);
        } else if (h == Figure.MODE_THIRD) {
            x = bounds.x;
            y = bounds.y + bounds.height / 2.0;
            result = new Point2D.Double(x, y);
        } else if (h == Figure.MODE_FOURTH) {
            x = bounds.x + bounds.width;
            y = bounds.y + bounds.height / 2.0;
            result = new Point2D.Double(x, y);
        } else if (h == Figure.MODE_FIFTH) {
            x = bounds.x;
            y = bounds.y;
            result = new Point2D.Double(x, y);
        } else if (h == Figure.MODE_FIRST) {
            x = bounds.x + bounds.width / 2.0;
            y = bounds.y;
            result = new Point2D.Double(x, y);
        } else if (h == Figure.MODE_SIXTH) {
            x = bounds.x + bounds.width;
            y = bounds.y;
            result = new Point2D.Double(x, y);
        } else {
            result = new Point2D.Double();
        }
        return result;
    }

    /**
     * 创建上面那个矩形点击区域
     */
    public Rectangle handleTop() {
        // Each handle is an 8×8 square centred on a side's midpoint, with coordinates truncated to
        // int; box (10,20,70,500) gives a top handle at (41,16), bottom at (41,516), left at
        // (6,266) and right at (76,266).
        int x = (int)(bounds.x + bounds.width / 2.0 - 4.0);
        int y = (int)(bounds.y - 4.0);
        int width = 8;
        return new Rectangle(x, y, width, width);
    }

    /**
     * 创建下面的矩形的点击区域
     */
    public Rectangle handleBottom() {
        int x = (int)(bounds.x + bounds.width / 2.0 - 4.0);
        int y = (int)(bounds.y + bounds.height - 4.0);
        int width = 8;
        return new Rectangle(x, y, width, width);
    }

    /**
     * 创建左边的矩形的点击区域
     */
    public Rectangle handleLeft() {
        int x = (int)(bounds.x - 4.0);
        int y = (int)(bounds.y + bounds.height / 2.0 - 4.0);
        int width = 8;
        return new Rectangle(x, y, width, width);
    }

    /**
     * 创建右边的矩形的点击区域
     */
    public Rectangle handleRight() {
        int x = (int)(bounds.x + bounds.width - 4.0);
        int y = (int)(bounds.y + bounds.height / 2.0 - 4.0);
        int width = 8;
        return new Rectangle(x, y, width, width);
    }

    /**
     * 获取图形的ID
     * 
     * @return ID
     */
    public long getId() {
        return id;
    }

    /**
     * 获取图形的优先级
     * 
     * @return 优先级
     */
    public int getPriority() {
        return priority;
    }

    /**
     * 获取图形的名字
     * 
     * @return 图形的名字
     */
    public String getName() {
        return name;
    }

    /**
     * 是否在绘制时高亮显示
     * 
     * @return <tt>true</tt> 高亮显示
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * 移动当前图形
     * 
     * @param startPoint 移动起始点
     * @param endPoint 移动结束点
     */
    public void move(Point startPoint, Point endPoint) {
        // Moves by end minus start, so the figure follows the drag from the start point to the
        // end point.
        bounds.x = bounds.x + endPoint.x - startPoint.x;
        bounds.y = bounds.y + endPoint.y - startPoint.y;

    }

    /**
     * 调整当前图形大小
     * 
     * @param location 调整的坐标点
     * @param modusHandle 需要调整的图形上的对应点
     */
    public void resize(Point location, int modusHandle) {
        // The point is first clamped to at least half the box's width and height. For MODE_NONE,
        // which recentres the box on the point, this keeps the left and top edges at or above
        // zero.
        int nx = location.x;
        int ny = location.y;
        nx = (int)Math.max(bounds.width / 2.0, nx);
        ny = (int)Math.max(bounds.height / 2.0, ny);
        switch (modusHandle) {
        case Figure.MODE_NONE:
            bounds.x = nx - bounds.getWidth() / 2.0;
            bounds.y = ny - bounds.getHeight() / 2.0;
            break;
        // Moves the top edge to ny and keeps the bottom fixed; both branches give height = old y +
        // old height - ny, so y 100, height 200 and ny 150 give y 150 and height 150.
        case Figure.MODE_SECOND:
            if (ny < bounds.y) {
                bounds.height = (bounds.y - ny) + bounds.height;
            } else {
                bounds.height = bounds.height - ny + bounds.y;
            }
            bounds.y = ny;
            break;
        // Moves the bottom edge to ny and keeps the top fixed.
        case Figure.MODE_THIRD:
            bounds.height = ny - bounds.y;
            break;
        // Moves the left edge to nx and keeps the right fixed, ignoring any move that would leave
        // less than 20 units of width; with x 0 and width 70, nx 40 gives x 40 and width 30, but
        // nx 51 is ignored.
        case Figure.MODE_FOURTH:
            if (nx > bounds.x + bounds.width - 20.0) {
                return;
            }
            if (nx > bounds.x) {
                bounds.width = bounds.width - (nx - bounds.x);
                bounds.x = nx;
            } else {
                bounds.width = bounds.width + (bounds.x - nx);
                bounds.x = nx;
            }
            break;
        // Moves the right edge to nx and ignores the move if the width would fall below 20; handle
        // codes not listed here leave the box unchanged.
        case Figure.MODE_FIFTH:
            if (nx < bounds.x + 20.0) {
                return;
            }
            bounds.width = nx - bounds.x;
            break;
        }
    }

    /**
     * 通过键盘方向键移动对象
     * 
     * @param ke 键盘事件
     */
    public void nudge(KeyEvent ke, int nudgeAmount) {
        // Each arrow key shifts the box by 5 units; screen y grows downward, so the up key
        // subtracts. Other keys do nothing.
        if (KeyEvent.VK_UP == ke.getKeyCode()) {
            bounds.y = bounds.y - 5.0;
        } else if (KeyEvent.VK_DOWN == ke.getKeyCode()) {
            bounds.y = bounds.y + 5.0;
        } else if (KeyEvent.VK_LEFT == ke.getKeyCode()) {
            bounds.x = bounds.x - 5.0;
        } else if (KeyEvent.VK_RIGHT == ke.getKeyCode()) {
            bounds.x = bounds.x + 5.0;
        }
    }

    public boolean clear() {
        // A new empty list replaces the old one, so the updateLinks call that follows has nothing
        // to re-snap, and lines are no longer moved with this box.
        links = new ArrayList();
        updateLinks();
        return true;
    }

    public boolean disconnect(Figure f) {
        // Removes only the first attachment whose figure equals f, and returns true whether or not
        // one was found.
        for (Iterator iter = links.iterator(); iter.hasNext();) {
            Attachment link = (Attachment)iter.next();
            if (link.getFigure().equals(f)) {
                links.remove(link);
                // Leaving the loop right after the removal avoids the next iter.next(), which
                // would throw ConcurrentModificationException on the modified ArrayList.
                break;
            }
        }
        return true;
    }

    public boolean canDetach(int direction) {
        return false;
    }

    /**
     * 设置是否在绘制时高亮显示当前对象
     * 
     * @param selected1 <tt>true</tt> 高亮显示
     */
    public void setSelected(boolean selected1) {
        selected = selected1;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * 设置图形的优先级
     * 
     * @param priority1 图形的优先级
     */
    public void setPriority(int priority1) {
        priority = priority1;
    }

    /**
     * 设置图形的名字
     * 
     * @param name1 图形的名字
     */
    public void setName(String name1) {
        name = name1;
    }

    /**
     * Returns the live box; changes made through it skip updateLinks until the next draw.
     */
    public Rectangle2D.Double getBounds() {
        return bounds;
    }

    public void setBounds(Rectangle2D.Double bound) {
        // Stores the given object itself, not a copy, then re-snaps linked line ends to the new
        // handle positions.
        bounds = bound;
        updateLinks();
    }

    /**
     * 是否交叉
     */
    public boolean overlapsX(RiverNode h1) {
        // Compares horizontal spans only, with strict comparisons: the result is true when this
        // box starts inside h1's span or h1 starts inside this one. For example, h1 at x 0 with
        // width 10 and this box at x 5 with width 10 give true, while equal left edges or spans
        // that only touch give false.
        double p1x1 = h1.getBounds().x;
        double p1x2 = h1.getBounds().width + p1x1;
        double p2x1 = getBounds().x;
        double p2x2 = getBounds().width + p2x1;
        if (p1x1 < p2x1 && p2x1 < p1x2) {
            return true;
        }
        if (p1x1 > p2x1 && p1x1 < p2x2) {
            return true;
        }
        return false;
    }

    public int getDpi() {
        return dpi;
    }

    public void setDpi(int dpi) {
        this.dpi = dpi;
    }
}
