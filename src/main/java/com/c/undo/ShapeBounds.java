/*
 * A java.awt.Rectangle built from integer bounds that also carries a mutable double-precision
 * origin point, starting at (0, 0).
 */
package com.c.undo;

import java.awt.Rectangle;
import java.awt.geom.Point2D;

public class ShapeBounds extends Rectangle
{
   private static final long serialVersionUID = -7664596887948139269L;
   public Point2D.Double origin = new Point2D.Double();

   public ShapeBounds(int x, int y, int width, int height)
   {
      super(x, y, width, height);
   }
}
