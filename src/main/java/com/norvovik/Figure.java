/*
 * Declares the contract for a drawable figure that can be selected, moved, resized by handles,
 * nudged and linked to other figures. It extends Serializable so figures, and the Attachment
 * records that refer to them, can be serialized together. It also holds shared drawing settings:
 * colours in Palette, a common outline stroke and label font, and integer codes that
 * implementations use for handles, sides, anchors and line ends.
 */
package com.norvovik;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.io.Serializable;

public interface Figure extends Serializable {

    /**
     * 准备绘制形状
     */
    void draw(Graphics2D g2d, boolean showHandles);

    /**
     * 移动
     *
     * @param startPoint 起始坐标
     * @param endPoint   结束坐标
     */
    void move(Point startPoint, Point endPoint);

    /**
     * 调整图形大小
     */
    void resize(Point startPoint, int modusHandle);

    /**
     * 移动图形
     */
    void nudge(KeyEvent keyEvent, int nudgeAmount);

    /**
     * 返回指定点所在的手柄
     */
    int hitHandle(Point point);

    /**
     * 选择当前图形
     */
    Figure pick(MouseEvent mouseEvent);

    /**
     * 判断图形是否处于指定的矩形内
     */
    boolean isInside(Rectangle rectangle);

    /**
     * 判断是否包含指定坐标
     */
    boolean contains2(Point point);

    void setSelected(boolean b);

    boolean isSelected();

    String getName();

    void setName(String name);

    long getId();

    void setId(long id);

    int getPriority();

    void setPriority(int priority);

    boolean connectTo(Figure f);

    boolean disconnect(Figure f);

    boolean connectAt(Figure fig, int type);

    boolean canDetach(int direction);

    /**
     * Returned as Object so each implementation picks its own container; RectangleFigure returns
     * its List, while its connectTo reads a line shape's links as Object[].
     */
    Object getLinks();

    boolean clear();

    Point2D getAnchor(int direction);

    int getDpi();

    void setDpi(int dpi);

    /**
     * These colours are public static and not final, so reassigning one changes it for every
     * figure; the aliases below copy YELLOW's value when the class is set up, so a later change to
     * YELLOW leaves them unchanged.
     */
    class Palette {
        public static Color BLACK = Color.black;
        public static Color MINT = new Color(187, 238, 194);
        public static Color LAVENDER = new Color(161, 144, 186);
        public static Color CYAN = new Color(172, 247, 253);
        public static Color PURPLE = new Color(112, 48, 160);
        public static Color DEEP_PURPLE = new Color(112, 48, 160);
        public static Color HANDLE_COLOR = new Color(188, 191, 237);
        public static Color DEFAULT_TEXT = BLACK;
        public static Color YELLOW = new Color(255, 255, 0);

        public static Color HIGHLIGHT = YELLOW;
        public static Color HOVER = YELLOW;
        public static Color SELECTION = YELLOW;
        public static Color ACTIVE = YELLOW;
        public static Color FOCUS = YELLOW;
        public static Color DRAG = YELLOW;
    }

    /**
     * Interface fields are implicitly public static final. What a code means depends on the method
     * that receives it; for example, in RectangleFigure MODE_SECOND is the top handle for resize
     * but the bottom centre for getAnchor.
     */
    int SIDE_COUNT = 4;
    int MODE_NONE = 0;
    int MODE_FIRST = 1;
    int MODE_SECOND = 2;
    int MODE_THIRD = 3;
    int MODE_FOURTH = 4;
    int MODE_FIFTH = 5;
    int MODE_SIXTH = 6;
    int MODE_SEVENTH = 7;
    int MODE_EIGHTH = 8;
    int MODE_UNSET = -1;
    int STEP_TWO = 2;
    int STEP_FOUR = 4;
    int LIMIT_TEN = 10;
    int LIMIT_TWELVE = 12;
    int MASK_63 = 63;
    int CODE_76 = 76;
    int CODE_77 = 77;
    int CODE_78 = 78;
    int CODE_79 = 79;
    int INDEX_NONE = -1;
    int INDEX_ONE = 1;
    int INDEX_TWO = 2;
    int INDEX_THREE = 3;
    int INDEX_FOUR = 4;
    int OFFSET_ZERO = 0;
    int OFFSET_ONE = 1;
    int LEVEL_ONE = 1;
    int LEVEL_TWO = 2;
    int LEVEL_THREE = 3;
    int LEVEL_FOUR = 4;
    int STATE_FIVE = 5;
    int STATE_SIX = 6;
    int STATE_SEVEN = 7;
    int STATE_EIGHT = 8;
    int STATE_NINE = 9;

    Stroke OUTLINE_STROKE = new BasicStroke(1.3f);
    Font LABEL_FONT = new Font("楷体_GB2312", Font.BOLD, 18);

}
