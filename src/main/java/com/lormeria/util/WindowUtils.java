/*
 * Static Swing and AWT helpers for placing and sizing windows. They centre a window on the screen
 * under the mouse pointer, read bounds, fill GridBagConstraints, and walk up the parent chain to a
 * frame, dialog, window or root pane. They also flatten component trees and hold a window to a
 * minimum size through a single reusable resize listener. The private constructor keeps the class
 * from being instantiated.
 */
package com.lormeria.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

public final class WindowUtils
{
  private static final Logger logger = Logger.getLogger(WindowUtils.class.getName());
  private WindowUtils() {}

  /**
   * Finds the screen whose bounds contain the mouse pointer and centres the window's current size
   * there in desktop coordinates: a 400x300 window on a 1920x1080 screen at x=1920 gets (1920+760,
   * 390).
   */
  public static Point getCenteredLocation(Window window)
  {
    try
    {
      Point point = MouseInfo.getPointerInfo().getLocation();
      GraphicsDevice[] gs = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
      for (GraphicsDevice device : gs) {
        GraphicsConfiguration conf = device.getDefaultConfiguration();
        Rectangle screenBounds = conf.getBounds();
        // The bounds test is inclusive on all edges, so a pointer on the border shared by two
        // screens matches whichever device is listed first.
        if ((point.x >= screenBounds.x) && (point.y >= screenBounds.y) && 
          (point.x <= screenBounds.x + screenBounds.width) && 
          (point.y <= screenBounds.y + screenBounds.height)) {
          int screenWidth = screenBounds.width;
          int screenHeight = screenBounds.height;
          int windowWidth = window.getWidth();
          int windowHeight = window.getHeight();
          Point loc = new Point((screenWidth - windowWidth) / 2, (screenHeight - windowHeight) / 2);
          loc.x += screenBounds.x;
          loc.y += screenBounds.y;
          return loc;
        }
      }
    }catch (Exception e) {
      // Any exception, including a missing pointer or security restriction, is logged at FINE
      // only; if no screen contains the pointer, the loop ends and (0,0) is returned too.
      logger.log(Level.FINE, e.getLocalizedMessage() + " - this can occur do to a Security exception in sandboxed apps");
    }
    return new Point(0, 0);
  }

  /**
   * Same placement as the Window overload; the internal frame's size is centred on the physical
   * screen, not within its desktop pane.
   */
  public static Point getCenteredLocation(JInternalFrame window)
  {
    try
    {
      Point point = MouseInfo.getPointerInfo().getLocation();
      GraphicsDevice[] gs = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices();
      for (GraphicsDevice device : gs) {
        GraphicsConfiguration conf = device.getDefaultConfiguration();
        Rectangle screenBounds = conf.getBounds();
        if ((point.x >= screenBounds.x) && (point.y >= screenBounds.y) && 
          (point.x <= screenBounds.x + screenBounds.width) && 
          (point.y <= screenBounds.y + screenBounds.height)) {
          int screenWidth = screenBounds.width;
          int screenHeight = screenBounds.height;
          int windowWidth = window.getWidth();
          int windowHeight = window.getHeight();
          Point loc = new Point((screenWidth - windowWidth) / 2, (screenHeight - windowHeight) / 2);
          loc.x += screenBounds.x;
          loc.y += screenBounds.y;
          return loc;
        }
      }
    }catch (Exception e) {
      logger.log(Level.FINE, e.getLocalizedMessage() + " - this can occur do to a Security exception in sandboxed apps");
    }
    return new Point(0, 0);
  }

  public static Point getClientLocation(Window window)
  {
    // Adds the frame insets to the window location: location (100,50) with left inset 8 and top
    // inset 30 gives (108,80).
    Point pt = window.getLocation();
    Insets insets = window.getInsets();
    pt.x += insets.left;
    pt.y += insets.top;
    return pt;
  }

  /**
   * Sets every grid field in one call; the last four arguments are the insets in top, left,
   * bottom, right order.
   */
  public static void setConstraints(GridBagConstraints c, int x, int y, int width, int height, double wx, double wy, int anchor, int fill, int top, int left, int bottom, int right)
  {
    c.gridx = x;
    c.gridy = y;
    c.gridwidth = width;
    c.gridheight = height;
    c.weightx = wx;
    c.weighty = wy;
    c.anchor = anchor;
    c.fill = fill;
    // A new Insets object per call keeps constraints from sharing one mutable insets instance.
    c.insets = new Insets(top, left, bottom, right);
  }

  public static Rectangle getWindowBounds(Window window)
  {
    return new Rectangle(window.getX(), window.getY(), window.getWidth(), window.getHeight());
  }

  public static Rectangle getComponentBounds(JComponent component)
  {
    return new Rectangle(component.getX(), component.getY(), component.getWidth(), component.getHeight());
  }

  /**
   * Checks the component itself first, then each parent in turn; null when no RootPaneContainer is
   * found.
   */
  public static RootPaneContainer getRootPaneContainer(Component window)
  {
    if (window == null) return null;
    if ((window instanceof RootPaneContainer)) return (RootPaneContainer)window;
    return getRootPaneContainer(window.getParent());
  }

  public static JFrame getAncestorFrame(Component window)
  {
    if (window == null) return null;
    if ((window instanceof JFrame)) return (JFrame)window;
    return getAncestorFrame(window.getParent());
  }

  public static JDialog getAncestorDialog(Component window)
  {
    if (window == null) return null;
    if ((window instanceof JDialog)) return (JDialog)window;
    return getAncestorDialog(window.getParent());
  }

  public static Window getAncestorWindow(Component window)
  {
    // Unlike the other ancestor lookups, reaching the top without a Window yields JOptionPane's
    // shared root frame instead of null.
    if (window == null) return JOptionPane.getRootFrame();
    if ((window instanceof Window)) return (Window)window;
    return getAncestorWindow(window.getParent());
  }

  /**
   * Depth-first, each component listed before its children; the starting container itself is
   * excluded, and the raw list holds only Component objects.
   */
  public static List getAllComponents(Container c)
  {
    Component[] comps = c.getComponents();
    List list = new ArrayList();
    for (Component comp : comps) {
      list.add(comp);
      if ((comp instanceof Container)) list.addAll(getAllComponents((Container)comp));
    }
    return list;
  }

  public static void setFontRecursively(Container container, Font font)
  {
    // The font goes to every descendant but not to the container passed in.
    for (Component component : (List<Component>) getAllComponents(container))
      component.setFont(font);
  }

  /**
   * An existing MinimumSizeListener is reused, so repeated calls update the limits instead of
   * stacking listeners.
   */
  public static void setMinimumSize(Window window, int minimumWidth, int minimumHeight)
  {
    ComponentListener l = null;
    for (ComponentListener listener : window.getComponentListeners()) {
      if ((listener instanceof MinimumSizeListener)) {
        l = listener;
        break;
      }
    }

    if (l == null)
      window.addComponentListener(new MinimumSizeListener(window, minimumWidth, minimumHeight));
    else
      ((MinimumSizeListener)l).setMinimumSize(minimumWidth, minimumHeight);
  }

  public static class MinimumSizeListener extends ComponentAdapter
  {
    private int minWidth;
    private int minHeight;
    private Window window;

    /**
     * Package-private, so windows get this listener through WindowUtils.setMinimumSize; the limits
     * are applied at once on construction.
     */
    MinimumSizeListener(Window window, int minimumWidth, int minimumHeight)
    {
      this.window = window;
      this.setMinimumSize(minimumWidth, minimumHeight);
    }

    public void setMinimumSize(int minimumWidth, int minimumHeight)
    {
      this.minWidth = minimumWidth;
      this.minHeight = minimumHeight;
      this.enforceMinimumSize(this.window);
    }

    @Override
    public void componentResized(ComponentEvent e)
    {
      // The cast assumes the listener is registered on a Window.
      this.enforceMinimumSize((Window)e.getComponent());
    }

    /**
     * Grows only the dimensions below the limit: at 300x500 with minimum 400x400, the window
     * becomes 400x500.
     */
    private void enforceMinimumSize(final Window w) {
      boolean resized = false;
      int newWidth = w.getWidth();
      int newHeight = w.getHeight();
      if (newWidth < this.minWidth) {
        newWidth = this.minWidth;
        resized = true;
      }
      if (newHeight < this.minHeight) {
        newHeight = this.minHeight;
        resized = true;
      }
      if (resized) {
        final int width = newWidth;
        final int height = newHeight;
        // The resize is queued on the event dispatch thread; the resulting componentResized call
        // finds the size within limits and stops.
        SwingUtilities.invokeLater(new Runnable() {
          public void run() {
            w.setSize(width, height);
          }
        });
      }
    }
  }
}
