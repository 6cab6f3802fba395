/*
 * A Swing canvas that holds a list of Figure objects and paints them scaled by a zoom factor, in a
 * fixed stacking order. Ctrl+wheel, zoomIn and zoomOut change the zoom in 0.25 steps and pass
 * through rescale, which resizes the panel and keeps the view in proportion. Callers record edits
 * with applyCommand, and undo or redo through the manager drops the selection. A separate stack
 * holds figures removed by clearShapes, and backShapes returns them one entry at a time. Selection
 * lives both as a flag on each Figure and in the selectedShapes list, and different methods clear
 * each.
 */
package com.c.draw;

import com.norvovik.Figure;
import com.norvovik.shape.AbstractLineShape;
import com.c.undo.ShapeBounds;
import com.c.undo.ShapeListEdit;
import com.c.undo.UndoRedoManager;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

//用于绘图的panel
@SuppressWarnings("unchecked")
public class DrawPanel extends JPanel {

  /**
   * Unzoomed canvas size in pixels; the preferred size is this times zoom, so at zoom 1.5 the
   * panel asks for 3000 by 2250.
   */
  public static final int WIDTH = 2000;
  public static final int HEIGHT = 1500;
  private static final long serialVersionUID = 557888089061567896L;

  /**
   * setShapes stores the caller's list itself, so later changes to that list show up on the next
   * repaint.
   */
  private List shapes = null; // 当前正在编辑的图形数组

  /**
   * clearSelection unsets flags only on figures in this list, while deselectAll unsets every
   * figure's flag but leaves this list untouched.
   */
  private List selectedShapes = new ArrayList(); // 当前所有选定的图形

  /**
   * Painted only while both width and height are non-zero, in the same unzoomed coordinates as the
   * figures.
   */
  private ShapeBounds selectionRect = new ShapeBounds(0, 0, 0, 0);

  // 辅助数组,绘制时重复使用
  private List connectorShapes = new ArrayList(); // 连线图形数组
  private List frontShapes = new ArrayList(); // 选中图形数组
  private List normalShapes = new ArrayList(); // 普通对象数组

  private Stroke dashStroke = // 点划线
      new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0f,
          new float[] {0, 2, 0, 2}, 0.0f);

  public static int handleSize = 5; // 选择句柄大小

  /**
   * Figures removed by clearShapes, last one on top; backShapes pops one entry per call.
   */
  private Stack undoStack = null; // 撤消用 Stack

  /**
   * The zoom methods keep this within minZoom..maxZoom in 0.25 steps, but setZoom writes any value
   * unchecked.
   */
  protected double zoom = 1.0; // 缩放比例

  /** The logger. */
  private Logger logger = Logger.getLogger(DrawPanel.class);

  private UndoRedoManager undoManager = new UndoRedoManager();
  // 复制用 Flavor
  public static DataFlavor shapeFlavor;

  // 键盘快捷键
  public static final KeyStroke copyKey = KeyStroke.getKeyStroke("control C");
  public static final KeyStroke pasteKey = KeyStroke.getKeyStroke("control V");
  public static final KeyStroke cutKey = KeyStroke.getKeyStroke("control X");
  public static final KeyStroke selectAllKey =
      KeyStroke.getKeyStroke("control A");
  public static final KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
      0);
  public static final KeyStroke deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE,
      0);
  public static final KeyStroke saveKey = KeyStroke.getKeyStroke("control S");

  /**
   * Example: from 1.75 a step in gives 2.0 and is taken; from 2.0 the next step would give 2.25
   * and is refused, so zoom stays 2.0.
   */
  private double minZoom = 0.5;
  private double maxZoom = 2.0;
  private String title = "未命名";
  public static final String defaultTitle = "未命名";

  protected boolean wheelZoomEnabled = true;

  static {
    // 初始化数据复制的flavor,使用 ArrayList 作为 flavor
    try {
      // If creating the flavor throws, only a message is printed and shapeFlavor stays null.
      shapeFlavor = new DataFlavor("application/x-java-serialized-object; class = java.util.ArrayList");
    } catch (Exception ex) {
      System.out.print("粘贴板载入失败!");
    }
  }

  // 构造函数
  public DrawPanel(boolean autoscroll) {
    setPreferredSize(new Dimension(WIDTH, HEIGHT));
    shapes = new ArrayList();
    undoStack = new Stack();
    setAutoscrolls(true);
    // The listener registered next clears the selection after each undo or redo, so figures
    // restored or removed by the edit are not left marked.
    undoManager.installActions(this);
    undoManager.addPropertyChangeListener(new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if (name.equals("undo") || name.equals("redo")) {
          clearSelection();
        }
      }
    });
    // While dragging, asks an enclosing viewport to scroll so the 1x1 rectangle under the pointer
    // stays visible.
    this.addMouseMotionListener(new MouseAdapter() {
      public void mouseDragged(MouseEvent e) {
        Rectangle r = new Rectangle(e.getX(), e.getY(), 1, 1);
        ((JPanel) e.getSource()).scrollRectToVisible(r);
      }
    });

    addMouseWheelListener(new MouseWheelListener() {
      // getModifiers() equals 2 (the Ctrl mask) only when Ctrl is held alone, so Ctrl+Shift
      // scrolling does not zoom.
      public void mouseWheelMoved(MouseWheelEvent e) {
        // 按住Ctrl键滚动滚轮时,进行放大缩小
        if (e.getModifiers() == 2 && wheelZoomEnabled) {
          // 1为向下滚，-1为向上
          int rotation = e.getWheelRotation();
          int amount = e.getScrollAmount();
          // Captured before the change so rescale can map the view position from the old scale to
          // the new one.
          double oldzoom = zoom;
          if (amount % 2 != 0)
            amount--;
          // Only a rotation of exactly 1 or -1 acts: turning down zooms in by 0.25 and up zooms
          // out, each refused if it would leave 0.5..2.0.
          if (rotation == 1) {
            double temp = zoom + 0.25;
            if (temp >= minZoom && temp <= maxZoom)
              zoom += 0.25;
          } else if (rotation == -1) {
            double temp = zoom - 0.25;
            if (temp >= minZoom && temp <= maxZoom)
              zoom -= 0.25;
          }

          updateStatistics();
          rescale(oldzoom);
        }
      }
    });
  }

  /**
   * Maps the visible origin from the old zoom to the new one: with x=400 at zoom 1.0 and new zoom
   * 1.25, x becomes 500. It then sets the preferred size to 2000*zoom by 1500*zoom and revalidates
   * so the scroll bars follow.
   */
  private void rescale(double oldzoom) {

    updateStatistics();
    Rectangle rect = getVisibleRect();
    rect.x = (int) ((rect.x / oldzoom) * zoom);
    rect.y = (int) ((rect.y / oldzoom) * zoom);
    setPreferredSize(new Dimension((int) (WIDTH * zoom), (int) (HEIGHT * zoom)));
    scrollRectToVisible(rect);
    revalidate();
    repaint();
  }

  /**
   * Delegates to undoManager; its "undo" property event then clears the selection through the
   * constructor's listener.
   */
  public void undo() {
    undoManager.undo();
  }


  /**
   * Same step and bounds as the wheel; rescale runs even when the step is refused, leaving the
   * size unchanged.
   */
  public void zoomIn() {

    double oldzoom = zoom;
    double temp = zoom + 0.25;
    if (temp >= minZoom && temp <= maxZoom)
      zoom += 0.25;
    rescale(oldzoom);

  }
  public void zoomOut() {

    double oldzoom = zoom;
    double temp = zoom- 0.25;
    if (temp >= minZoom && temp <= maxZoom)
      zoom -= 0.25;
    rescale(oldzoom);

  }
  /**
   * Call after changing the shape list so the manager records a ShapeListEdit built from this
   * panel.
   */
  public void applyCommand() {
    undoManager.addEdit(new ShapeListEdit(this));
  }

  /**
   * Scaling lets figures draw in unzoomed coordinates; the reverse scale afterwards stops later
   * painting on the same Graphics from being zoomed.
   */
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2d = (Graphics2D) g;
    g2d.scale(zoom, zoom);
    paintShapes(g2d, true);
    g2d.scale(1.0 / zoom, 1.0 / zoom);
  }

  /**
   * Order sets stacking: unselected non-line figures with priority 63 are drawn during the sorting
   * pass, so they lie lowest. Other unselected non-line figures come next, then unselected lines,
   * and selected figures land on top. paintSelectionRect is passed to every draw call.
   */
  public void paintShapes(Graphics2D g2d, boolean paintSelectionRect) {

    // 首先,打开AA(AntiAlias)开关,这样画出来的图形平滑一些.
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);

    // 清空辅助数组
    connectorShapes.clear();
    frontShapes.clear();
    normalShapes.clear();

    for (Iterator lit = shapes.iterator(); lit.hasNext();) {
      // 分类图形,背景层直接画出
      Figure s = (Figure)lit.next();
      // The selection test runs first, so a selected line goes to frontShapes, not
      // connectorShapes.
      if (s.isSelected()) { // 选中的图形最后画,显示在最上层
        frontShapes.add(s);
      } else if (s instanceof AbstractLineShape) {
        connectorShapes.add(s);
      } else if (s.getPriority() == 63) {
        s.draw(g2d, paintSelectionRect);
      } else {
        normalShapes.add(s);
      }
    }

    for (Iterator lit = normalShapes.iterator(); lit.hasNext();) {
      Figure s = (Figure)lit.next();
      s.draw(g2d, paintSelectionRect);
    }

    // 再画连线
    for (Iterator lit = connectorShapes.iterator(); lit.hasNext();) {
      Figure s = (Figure)lit.next();
      s.draw(g2d, paintSelectionRect);
    }

    // 最后画选中的图形
    for (Iterator lit = frontShapes.iterator(); lit.hasNext();) {
      Figure s = (Figure)lit.next();
      s.draw(g2d, paintSelectionRect);
    }

    g2d.setStroke(dashStroke);


    // Fills with 40% translucent blue and adds a 2-pixel outline; colour and composite are saved
    // and restored so later drawing is not tinted.
    if (selectionRect != null && selectionRect.width != 0
        && selectionRect.height != 0) {
      // 画选择矩形
      Color oldColor = g2d.getColor();
      Composite oldCom = g2d.getComposite();
      g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .40f));
      g2d.setPaint(new Color(51, 153, 255));
      g2d.fill(selectionRect);
      g2d.setStroke(new BasicStroke(2.0f));
      g2d.draw(selectionRect);
      g2d.setComposite(oldCom);
      g2d.setColor(oldColor);
    }

    g2d.setStroke(new BasicStroke());// 还原画笔

    // 清空辅助数组
    connectorShapes.clear();
    frontShapes.clear();
    normalShapes.clear();
  }

   /**
    * Counts figures by priority: 4, 78 and 79 all count as lines, and any other unlisted value is
    * counted nowhere, so the total can be below shapes.size().
    */
   private void updateStatistics() {

   int otherCount = 0;
   int boxCount = 0;
   int circleCount = 0;
   int diamondCount = 0;
   int lineCount = 0;
   int iconCount = 0;
   int textCount = 0;
   
   Iterator it = shapes.iterator();
   while (it.hasNext()) {
   Figure s = (Figure)it.next();
   switch (s.getPriority()) {
   case 2:
   iconCount++;
   break;
   case 4:
   lineCount++;
   break;
   case 10:
   boxCount++;
   break;
   case 12:
   circleCount++;
   break;
   case 63:
   textCount++;
   break;
   case 76:
   diamondCount++;
   break;
   case 78:
   lineCount++;
   break;
   case 79:
   lineCount++;
   break;
   default:
   break;
   }
   }
   String statsString =
   "总数:" + (boxCount + circleCount + diamondCount + lineCount + iconCount + textCount);
   // The cast truncates, so zoom 0.75 gives "75%".
   int zoomPercent = (int) (zoom * 100);
   statsString += "    " + zoomPercent + "%";
  }

  private void clearSelection() {
    for (Iterator lit = selectedShapes.iterator(); lit.hasNext();) {
      Figure s = (Figure)lit.next();
      s.setSelected(false);
    }
    selectedShapes.clear();
  }

  public void deselectAll() {
    Iterator it = shapes.iterator();
    while (it.hasNext()) {
      Figure s = (Figure)it.next();
      s.setSelected(false);
    }
  }

  // 根据一个id字串列表来选中图元
  public void selectByIds(List ids) {

    // Each figure whose id text equals an entry is selected; the others keep their current flag.
    // Entries must be Strings or the cast throws, and the nested loop costs figures times ids.
    Iterator it = shapes.iterator();
    while (it.hasNext()) {
      Figure s = (Figure)it.next();
      String id = String.valueOf(s.getId());
      Iterator it1 = ids.iterator();
      while (it1.hasNext()) {
        String temp = (String) it1.next();
        if (temp.equals(id))
          s.setSelected(true);
      }
    }
  }

  public List getShapes() {
    return shapes;
  }

  /**
   * A null list becomes empty. Every figure's flag is cleared, connectors are refreshed, and focus
   * is requested only when the panel is visible and not already the focus owner.
   */
  public void setShapes(List shapeList) {
    if (shapeList == null)
      shapeList = new ArrayList();
    shapes = shapeList;

    // 取消所有图元的选中状态
    Iterator it = shapeList.iterator();
    while (it.hasNext()) {
      Figure s = (Figure)it.next();
      s.setSelected(false);
    }

    updateConnectors(shapeList);

    updateStatistics();
    if (isVisible() && !isFocusOwner()) {
      requestFocusInWindow();
    }
    repaint();
  }

  /**
   * For each line figure, collects its non-null Figure links; when fewer than two are found, every
   * figure in the list is passed that line through connectTo. Returns the same list it was given.
   */
  private List updateConnectors(List shapeList) {

    for (Iterator it = shapeList.iterator(); it.hasNext();) {
      Figure s = (Figure)it.next();
      if (!(s instanceof AbstractLineShape)) {
        continue;
      }
      // 取线连接的顶点
      Object[] links = (Object[]) ((AbstractLineShape)s).getLinks();

      // 收集已连接的图形
      List linkList = new ArrayList();
      for (int i = 0; i < links.length; i++) {
        if (links[i] != null && links[i] instanceof Figure) {
          linkList.add((Figure) links[i]);
        }
      }


      for(Iterator lit = shapeList.iterator(); lit.hasNext();) {
        Figure linkTemp = (Figure) lit.next();
        // 连线的连接图形不足两个时,让各图形关联到该连线
        if (!(s instanceof AbstractLineShape) && linkList.size() < 2) {
          linkTemp.connectTo(s);
        }
        if (linkList.size() < 2) {
          linkTemp.connectTo(s);
        }
      }

    }
    return shapeList;
  }


  /**
   * Figures are pushed in list order, so the last ends on top and backShapes brings them back in
   * reverse, one per call. A fresh list replaces shapes, so a list earlier given to setShapes
   * keeps its contents.
   */
  public void clearShapes() {
    Iterator it = shapes.iterator();
    while (it.hasNext()) {
      Figure tempS = (Figure) it.next();
      // 把删除的图形压入 undostack
      undoStack.push(tempS);
    }
    shapes = new ArrayList();

    updateStatistics();
    repaint();
  }


  /**
   * Unsets every figure's flag first, then pops one entry: a List is appended whole and also
   * becomes the selection list, while a single Figure is appended alone. An empty stack only logs.
   */
  public void backShapes() {
    logger.debug("DrawPanel.backShapes()");
    deselectAll();

    if (undoStack.empty()) {
      logger.debug("no back shape!");
      return;
    }


    Object obj = undoStack.pop();
    if (obj instanceof List) {
      shapes.addAll((List) obj);
      selectedShapes = (List) obj;
    } else if (obj instanceof Figure) {
      shapes.add((Figure) obj);
    }
    repaint();
  }


  public List getSelectedShapes() {
    return selectedShapes;
  }

  /**
   * Stores the given reference; the figures' selected flags are not changed here.
   */
  public void setSelectedShapes(List selectedShapes) {
    this.selectedShapes = selectedShapes;
    repaint();
  }

  /**
   * @return the undoManager
   */
  public UndoRedoManager getUndoManager() {
    return undoManager;
  }

  /**
   * No bounds check and no rescale, so the preferred size stays as it was until the next rescale.
   */
  public void setZoom(double d) {
    zoom = d;
  }

  public String getTitle() {
    return title;
  }


}
