/*
 * Saves figures to an XML file with dom4j, loads them back, and renders a canvas to a PNG image.
 * Each figure becomes an IShape element whose type attribute holds its priority code. On save,
 * that code picks a geometry writer. On load, it picks both the class that createShape builds and
 * the matching reader. Rectangle and ellipse geometry is stored as the text of mainShape child
 * elements, while lines are stored as attributes of a nested mline element, so each write helper
 * must stay in step with its read counterpart.
 */
package com.c.io.xml;

import com.c.draw.DrawPanel;
import com.c.io.ShapeFileFormat;
import com.norvovik.Figure;
import com.norvovik.geom.ConditionNode;
import com.norvovik.geom.ElbowNode;
import com.norvovik.geom.EmptyNode;
import com.norvovik.geom.EndNode;
import com.norvovik.geom.HorizontalPolylineNode;
import com.norvovik.geom.InterfaceNode;
import com.norvovik.geom.RiverNode;
import com.norvovik.geom.StartNode;
import com.norvovik.geom.StateNode;
import com.norvovik.shape.AbstractEllipseShape;
import com.norvovik.shape.AbstractLineShape;
import com.norvovik.shape.RectangleFigure;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

import ixvavex.tcder.util.CommonUtils;

public class DefaultShapeFormat implements ShapeFileFormat
{
   private static final Logger logger = Logger.getLogger(DefaultShapeFormat.class);

   /**
    * Paints the canvas figures onto an ARGB image sized by computeImageSize, so any pixel left
    * unpainted stays transparent, then writes the image as PNG. Returns false only when an
    * IOException is caught and logged.
    */
   public boolean exportImage(File file, DrawPanel canvas)
   {
      try
      {
         int[] size = computeImageSize(canvas);

         BufferedImage bi = new BufferedImage(size[0], size[1], BufferedImage.TYPE_INT_ARGB);

         Graphics2D g = bi.createGraphics();

         canvas.paintShapes(g, false);

         // The graphics context is released once painting is done and before the pixels are
         // encoded.
         g.dispose();
         ImageIO.write(bi, "png", file);
      }
      catch (IOException e)
      {
         logger.error(this.getClass() + "--->exportOtherShapesImage:" + e.getMessage());
         e.printStackTrace();
         return false;
      }

      logger.debug("export Image -->" + file.getAbsoluteFile());
      return true;
   }

   /**
    * Takes the largest x and the largest y of anchor 8 over all figures, truncated to int, and
    * adds a 50-pixel margin to each. For anchors (120.7, 40) and (80, 200.2) the result is {170,
    * 250}. An empty canvas gives {50, 50}, and because both values start at 0, figures at negative
    * coordinates never take the size below the margin.
    */
   private int[] computeImageSize(DrawPanel canvas)
   {
      int[] size = new int[2];

      Figure shape;
      for (Iterator it = canvas.getShapes().iterator(); it.hasNext();)
      {
         shape = (Figure) it.next();
         Point2D point = shape.getAnchor(8);
         if (size[0] < point.getX())
            size[0] = (int) point.getX();
         if (size[1] < point.getY())
            size[1] = (int) point.getY();
      }
      logger.debug("final max panel size = " + size[0] + " " + size[1]);

      size[0] += 50;
      size[1] += 50;

      return size;
   }

   /**
    * Builds the whole document in memory, one IShape per figure with its priority, shape_id and
    * shape_text, then writes it pretty-printed in UTF-8. Returns true only after the writer is
    * flushed and closed. No resolution attribute is written, so readShapes loads these files at
    * the screen default dpi.
    */
   public boolean writeShapes(File file, List shapes)
   {
      try
      {
         Document document = DocumentHelper.createDocument();
         Element root = document.addElement("IShapeXMLData");
         Element IShape = null;

         for (Iterator it = shapes.iterator(); it.hasNext();)
         {
            Figure shape = (Figure) it.next();
            IShape = root.addElement("IShape");
            IShape.addAttribute("type", String.valueOf(shape.getPriority()));
            IShape.addElement("shape_id").setText(String.valueOf(shape.getId()));
            IShape.addElement("shape_text").setText(shape.getName());

            // A priority with no case here gets only the common elements, and readShapes later
            // skips it because createShape has no class for it. Each cast must match the figure's
            // runtime class, since a ClassCastException is not caught here.
            switch (shape.getPriority())
            {
            case 2:
            {
               writeCharRectShape(IShape, (AbstractEllipseShape) shape);
               break;
            }
            case 4:
            {
               writeLineShape(IShape, (AbstractLineShape) shape);
               break;
            }
            case 10:
            {
               writeCharRectShape(IShape, (AbstractEllipseShape) shape);
               break;
            }
            case 12:
            {
               writeCharRectShape(IShape, (AbstractEllipseShape) shape);
               break;

            }
            case 76:
            {
               writeRectShape(IShape, (RectangleFigure) shape);
               break;
            }
            case 63:
            {
               writeBoundsShape(IShape, (RectangleFigure) shape);
               break;
            }
            case 77:
            {
               writeCharRectShape(IShape, (AbstractEllipseShape) shape);
               break;
            }
            case 78:
            {
               writeLineShape(IShape, (AbstractLineShape) shape);
               break;
            }
            case 79:
            {
               writeLineShape(IShape, (AbstractLineShape) shape);
               break;
            }
            }

         }

         OutputFormat xmlFormat = OutputFormat.createPrettyPrint();

         OutputStreamWriter outputWriter = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");

         XMLWriter writer = new XMLWriter(outputWriter, xmlFormat);

         writer.write(document);

         writer.flush();

         writer.close();

         return true;
      }
      catch (FileNotFoundException e)
      {
         e.printStackTrace();
      }
      catch (UnsupportedEncodingException e)
      {
         e.printStackTrace();
      }
      catch (IOException e)
      {
         e.printStackTrace();
      }
      // False is returned after a caught exception, so a false result signals a failed write.
      return false;
   }

   /**
    * Delegates to writeShapes with the canvas's current figure list, so both entry points produce
    * the same file layout.
    */
   public boolean saveShapes(File file, DrawPanel canvas)
   {
      return this.writeShapes(file, canvas.getShapes());
   }

   /**
    * Creates one figure per child element of the root from its type attribute, sets dpi, id and
    * name, then fills the geometry from mainShape. A parse failure yields an empty list, not the
    * figures read so far. A missing or non-numeric type, id or coordinate throws out of the
    * method, because only DocumentException is caught.
    */
   public List readShapes(File file)
   {
      List shapes = new ArrayList();

      SAXReader reader = new SAXReader();
      try
      {
         // shape files need no external entities or DTDs
         reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
         reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      }
      catch (SAXException e)
      {
         // If the parser rejects a feature, the failure is only logged and parsing goes on with
         // the parser's defaults.
         logger.debug(e.getMessage());
      }
      try
      {
         Document document = reader.read(file);

         Element root = document.getRootElement();

         // 查找resolution属性获取原绘制文件的dpi，如果称查找不到，使用屏幕默认的dpi
         String s = root.attributeValue("resolution");
         int dpi = CommonUtils.screenResolution;
         if (s != null && !s.isEmpty())
            dpi = Integer.parseInt(s);

         List elements = root.elements();
         Element el = null;
         Element element = null;
         for (Iterator it = elements.iterator(); it.hasNext();)
         {
            el = (Element) it.next();
            int type = Integer.parseInt(el.attribute("type").getValue().trim());

            // createShape returns null for codes it does not know, and such an element is dropped
            // after a debug log.
            Figure shape = createShape(type);

            if (shape == null)
               continue;
            else
               shape.setDpi(dpi);

            // The priority is restored from the type attribute, so a reloaded figure keeps the
            // code that chose its writer and will pick the same one on the next save.
            shape.setPriority(type);
            shape.setId(Long.parseLong(el.elementText("shape_id")));
            shape.setName(el.elementText("shape_text"));
            element = el.element("mainShape");

            // Each case must read the layout that writeShapes wrote for the same code. Here 77
            // uses readRectAttributes and 76 uses readBoxShape, and both parse the same four
            // mainShape children.
            switch (type)
            {
            case 2:
            {
               readRectShape(element, (AbstractEllipseShape) shape);
               break;
            }
            case 4:
            {
               readLineShape(element, (AbstractLineShape) shape);
               break;
            }
            case 10:
            {
               readRectShape(element, (AbstractEllipseShape) shape);
               break;
            }
            case 12:
            {
               readRectShape(element, (AbstractEllipseShape) shape);
               break;

            }
            case 76:
            {
               readBoxShape(element, (RectangleFigure) shape);
               break;
            }
            case 63:
            {
               readBoundsShape(element, (RectangleFigure) shape);
               break;
            }
            case 77:
            {
               readRectAttributes(element, (AbstractEllipseShape) shape);
               break;
            }
            case 78:
            {
               readLineShape(element, (AbstractLineShape) shape);
               break;
            }
            case 79:
            {
               readLineShape(element, (AbstractLineShape) shape);
               break;
            }
            }

            shapes.add(shape);
         }

      }
      catch (DocumentException e)
      {
         logger.debug(e.getMessage());

         return new ArrayList();
      }

      return shapes;
   }

   /**
    * Stores the ellipse frame as text children of mainShape. The values are written with
    * String.valueOf and parsed back with Double.parseDouble, so they round-trip unchanged.
    */
   protected void writeCharRectShape(Element parentElement, AbstractEllipseShape shape)
   {
      Element el = parentElement.addElement("mainShape");

      el.addElement("mainShape_x").setText(String.valueOf(shape.getEllipse().x));

      el.addElement("mainShape_y").setText(String.valueOf(shape.getEllipse().y));

      el.addElement("mainShape_width").setText(String.valueOf(shape.getEllipse().width));

      el.addElement("mainShape_height").setText(String.valueOf(shape.getEllipse().height));
   }

   /**
    * Line figures nest mline under mainShape and keep their endpoints as attributes, and
    * readLineShape expects exactly this nesting.
    */
   protected void writeLineShape(Element parentElement, AbstractLineShape shape)
   {
      Element el = parentElement.addElement("mainShape").addElement("mline");

      writeLineAttributes(shape.getLine(), el);

   }

   /**
    * Writes the same four child names as writeCharRectShape. writeRectShape produces identical
    * output, so codes 63 and 76 share one layout.
    */
   protected void writeBoundsShape(Element parentElement, RectangleFigure shape)
   {
      Element el = parentElement.addElement("mainShape");
      el.addElement("mainShape_x").setText(new StringBuilder(String.valueOf(shape.getBounds().x)).toString());
      el.addElement("mainShape_y").setText(new StringBuilder(String.valueOf(shape.getBounds().y)).toString());
      el.addElement("mainShape_width").setText(
            new StringBuilder(String.valueOf(shape.getBounds().width)).toString());
      el.addElement("mainShape_height").setText(
            new StringBuilder(String.valueOf(shape.getBounds().height)).toString());
   }

   protected void writeRectShape(Element parentElement, RectangleFigure shape)
   {
      Element el = parentElement.addElement("mainShape");
      el.addElement("mainShape_x").setText(new StringBuilder(String.valueOf(shape.getBounds().x)).toString());
      el.addElement("mainShape_y").setText(new StringBuilder(String.valueOf(shape.getBounds().y)).toString());
      el.addElement("mainShape_width").setText(
            new StringBuilder(String.valueOf(shape.getBounds().width)).toString());
      el.addElement("mainShape_height").setText(
            new StringBuilder(String.valueOf(shape.getBounds().height)).toString());
   }

   /**
    * Readers look these attributes up by name, so the order in which they are added has no effect
    * on loading.
    */
   protected void writeLineAttributes(Line2D.Double line, Element parentElement)
   {
      parentElement.addAttribute("line_x1", new StringBuilder(String.valueOf(line.x1)).toString());
      parentElement.addAttribute("line_x2", new StringBuilder(String.valueOf(line.x2)).toString());
      parentElement.addAttribute("line_y1", new StringBuilder(String.valueOf(line.y1)).toString());
      parentElement.addAttribute("line_y2", new StringBuilder(String.valueOf(line.y2)).toString());
   }

   /**
    * All four children must be present, because elementText gives null for a missing one and
    * Double.parseDouble then throws.
    */
   protected void readRectShape(Element element, AbstractEllipseShape shape)
   {
      shape.getEllipse().x = Double.parseDouble(element.elementText("mainShape_x"));
      shape.getEllipse().y = Double.parseDouble(element.elementText("mainShape_y"));
      shape.getEllipse().width = Double.parseDouble(element.elementText("mainShape_width"));
      shape.getEllipse().height = Double.parseDouble(element.elementText("mainShape_height"));
   }

   /**
    * If there is no mline child, or an endpoint attribute is missing, the lookup gives null and
    * the dereference that follows throws.
    */
   protected void readLineShape(Element element, AbstractLineShape shape)
   {
      Element mline = element.element("mline");

      shape.getLine().x1 = Double.parseDouble(mline.attribute("line_x1").getValue());
      shape.getLine().x2 = Double.parseDouble(mline.attribute("line_x2").getValue());
      shape.getLine().y1 = Double.parseDouble(mline.attribute("line_y1").getValue());
      shape.getLine().y2 = Double.parseDouble(mline.attribute("line_y2").getValue());
   }

   /**
    * Parses the layout that writeBoundsShape produces into the rectangle that getBounds returns.
    */
   protected void readBoundsShape(Element element, RectangleFigure shape)
   {
      shape.getBounds().x = Double.parseDouble(element.elementText("mainShape_x"));
      shape.getBounds().y = Double.parseDouble(element.elementText("mainShape_y"));
      shape.getBounds().width = Double.parseDouble(element.elementText("mainShape_width"));
      shape.getBounds().height = Double.parseDouble(element.elementText("mainShape_height"));
   }

   /**
    * Same parsing as readBoundsShape, used for code 76.
    */
   private void readBoxShape(Element element, RectangleFigure shape)
   {
      shape.getBounds().x = Double.parseDouble(element.elementText("mainShape_x"));
      shape.getBounds().y = Double.parseDouble(element.elementText("mainShape_y"));
      shape.getBounds().width = Double.parseDouble(element.elementText("mainShape_width"));
      shape.getBounds().height = Double.parseDouble(element.elementText("mainShape_height"));
   }

   /**
    * Same parsing as readRectShape, used for code 77.
    */
   private void readRectAttributes(Element element, AbstractEllipseShape shape)
   {
      shape.getEllipse().x = Double.parseDouble(element.elementText("mainShape_x"));
      shape.getEllipse().y = Double.parseDouble(element.elementText("mainShape_y"));
      shape.getEllipse().width = Double.parseDouble(element.elementText("mainShape_width"));
      shape.getEllipse().height = Double.parseDouble(element.elementText("mainShape_height"));
   }

   /**
    * Maps each known code to a new figure of its class; for example, 2 gives a StateNode and 79 a
    * HorizontalPolylineNode. These codes must match the cases in readShapes, or a figure is built
    * with no geometry read.
    */
   private Figure createShape(int type)
   {
      switch (type)
      {
      case 2:
         return new StateNode();

      case 76:
         return new InterfaceNode();

      case 4:
         return new EmptyNode();

      case 10:
         return new StartNode();

      case 12:
         return new EndNode();

      case 63:
         return new RiverNode();

      case 77:
         return new ConditionNode();

      case 78:
         return new ElbowNode();

      case 79:
         return new HorizontalPolylineNode();

      default:
         logger.debug("createShapeFactory: 未知类型 = " + type);
      }
      return null;
   }
}
