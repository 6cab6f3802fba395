/*
 * Imports flowcharts from shape files or first-page drawings in Visio .vsd files, checks them, and
 * renders them to PNG images, one for the whole chart plus one per path found. Reading a .vsd
 * drives a Visio instance over COM through the jcom native library that the static initializer
 * loads: each shape's UML type cell chooses which figure is built, positions are converted from
 * millimetres to screen pixels, and connectors are resolved last against a name-to-figure map.
 * buildImageBean turns a figure list into a TCDImageBean, tags members with the swimlanes they
 * overlap, validates the chart and then calls exportImages. Every instance shares one static
 * DrawPanel, and loadDiagram and exportImages each replace its shapes before using it.
 */
package com.brarozo.export;

import com.norvovik.Figure;
import com.norvovik.shape.AbstractEllipseShape;
import com.norvovik.shape.AbstractLineShape;
import com.norvovik.shape.RectangleFigure;
import com.norvovik.geom.EmptyNode;
import com.norvovik.geom.EndNode;
import com.norvovik.geom.HorizontalPolylineNode;
import com.norvovik.geom.InterfaceNode;
import com.norvovik.geom.JunctionNode;
import com.norvovik.geom.ElbowNode;
import com.norvovik.geom.SplitNode;
import com.norvovik.geom.StartNode;
import com.norvovik.geom.RiverNode;
import com.c.draw.DrawPanel;
import com.norvovik.export.ImageExporter;
import com.c.io.ShapeFileFormat;
import com.c.io.xml.DefaultShapeFormat;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.Point2D;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import jp.ne.so_net.ga2.no_ji.jcom.IDispatch;
import jp.ne.so_net.ga2.no_ji.jcom.JComException;
import jp.ne.so_net.ga2.no_ji.jcom.ReleaseManager;

import org.apache.log4j.Logger;

import ixvavex.tcder.util.IdGenerator;
import ixvavex.tcder.util.TimeUtil;
import ixvavex.tcder.bean.image.TCDImageBean;
import ixvavex.tcder.bean.image.TCDImageItem;
import ixvavex.tcder.bean.image.TCDImagePath;

/**
 * Visio文件中流程图的读取导入
 */
public class VisioImageExporter implements ImageExporter {

    private static final Logger logger = Logger.getLogger(VisioImageExporter.class);

    /**
     * Per-instance format object; native .vkd reading, PNG export and saving all go through it.
     */
    private ShapeFileFormat loader = new DefaultShapeFormat();

    /**
     * One off-screen panel for the whole class, created in the static block; every load or export
     * clears it and sets new shapes, so its contents are only valid until the next such call.
     */
    private static DrawPanel panel;

    static {
        // Load the Visio Dynamic Link Lib
        boolean loadLibOK = true;
        // A failure to load jcom is logged and swallowed, so the class still initialises; any
        // later COM call will then fail when startVisio tries to create the application object.
        try {
            logger.info("Would you find next line : jcom.dll Loaded ? If not , please put the jcom.dll to /System32/");
            System.loadLibrary("jcom");
            logger.info("jcom.dll Loaded");
        } catch (RuntimeException | UnsatisfiedLinkError e) {
            logger.error("Load jcom.dll failure：" + e.getMessage());
            loadLibOK = false;
            e.printStackTrace();
        }
        if (loadLibOK) {
            logger.debug("Load jcom.dll success");
        } else {
            logger.debug("Load jcom.dll failure");
        }

        // 初始化绘图板
        panel = new DrawPanel(false);
        // The fixed 2000 x 1500 size sets the canvas that loadDiagram and the PNG exports draw on.
        panel.setSize(new Dimension(2000, 1500));
    }

    /**
     * Reads the native shape format only; .vsd files must go through readVisioShapes or
     * loadDiagram.
     */
    public List readShapes(File file) {
        return loader.readShapes(file);
    }

    /**
     * Renders the given panel, not the shared static one, to an image file.
     */
    public boolean exportPanel(File file, DrawPanel panel) {
        return loader.exportImage(file, panel);
    }

    /**
     * Saves the panel's shapes in the native format, not as .vsd; saveAsVisio does that.
     */
    public boolean writeDiagram(File file, DrawPanel panel) {
        return loader.saveShapes(file, panel);
    }

    /**
     * 根据图形列表构建流程图信息, 校验通过后导出图片
     * 
     * @param images 所有流程图
     * @return 校验不通过时返回null
     */
    public TCDImageBean buildImageBean(List images, String fileName, File path, String fileDesc) {
        // The item map filled below is the bean's own map, so each put during the loop lands in
        // the bean; validation further down queries the bean by type.
        TCDImageBean bean = new TCDImageBean();
        bean.setTimeId(IdGenerator.nextId() + "");
        bean.setAddTime(TimeUtil.formatTime(2, fileDesc));
        bean.setImageName(fileName);
        // fileName must contain a dot, since lastIndexOf returns -1 otherwise and substring
        // throws. With id 123 and "flow.vsd" the result is "123_flow.png"; exportImages writes the
        // base image under this name inside the target directory.
        bean.setImagePath(bean.getTimeId() + "_" + fileName.substring(0, fileName.lastIndexOf(".")) + ".png");
        Map itemMap = bean.getAllImageItemMap();

        List<Figure> swimlaneList = new ArrayList<Figure>();
        List<Figure> objList = new ArrayList<Figure>();
        Object[] objArr = null;

        // Every figure gets an item keyed by its id as a string; assignSwimlaneMembers later looks
        // members up by that key, so ids must be distinct or later items overwrite earlier ones.
        for (Iterator iter = images.iterator(); iter.hasNext();) {
            Figure tmp = (Figure) iter.next();

            TCDImageItem item = new TCDImageItem();
            item.setTimeId(tmp.getId() + "");
            item.setImageBeanId(bean.getTimeId());
            item.setText(tmp.getName());
            // The figure's priority doubles as the item type, so the numeric cases below and the
            // type checks after the loop use the same codes the figures carry.
            item.setType(tmp.getPriority());
            item.setCycleObject(false);
            item.setSourceItemTimeId(item.getTimeId());

            // Types 2, 76 and 77 are collected as swimlane members, 63 as swimlanes, and connector
            // types 4, 78 and 79 record their ends; any other type is only stored in the map.
            switch (item.getType()) {
                case 2:
                    objList.add(tmp);
                    break;

                case 4:
                case 78:
                case 79: // 连接线: 记录起止图形
                    // getLinks is read as a two-element array, index 0 the begin figure and 1 the
                    // end figure; a connector missing either end keeps no trigger ids at all.
                    objArr = (Object[]) tmp.getLinks();
                    if (objArr[0] != null && objArr[1] != null) {
                        item.setBegTriggerTimeId(((Figure) objArr[0]).getId() + "");
                        item.setEndTriggerTimeId(((Figure) objArr[1]).getId() + "");
                    }
                    break;
                case 63: // 泳道
                    swimlaneList.add(tmp);
                    break;

                case 76: // 接口
                    objList.add(tmp);
                    break;
                case 77:
                    objList.add(tmp);
                    break;
                default:
            }

            // Stored after the switch, so even items whose type matches no case are in the map.
            itemMap.put(item.getTimeId(), item);
        }
        // 拼装泳道信息
        assignSwimlaneMembers(swimlaneList, objList, bean);

        // The chart is rejected (null) unless it has at least one item of type 10, one of type 12,
        // at least two connector lines and at least one item of type 76 or 2; each check returns
        // before the costly path search.
        if (bean.getAllImageItemByType(10).size() <= 0) {
            return null;
        }
        if (bean.getAllImageItemByType(12).size() <= 0) {
            return null;
        }
        // 验证多条连接线
        if (bean.getAllLineImageByType().size() <= 1) {
            return null;
        }
        if (bean.getAllImageItemByType(76).size() + bean.getAllImageItemByType(2).size() <= 0) {
            return null;
        }

        // findAllPath fills the bean's path list and map; a clone failure inside it is treated as
        // an invalid chart and null is returned.
        try {
            bean.findAllPath(fileDesc);
        } catch (CloneNotSupportedException e) {
            logger.debug("查找路径,克隆错误!");
            e.printStackTrace();
            return null;
        }

        // 验证有路径
        if (bean.getAllImagePathList().size() <= 0) {
            // A chart with no path yields null, so images are only written for charts that passed
            // every check.
            return null;
        }
        // 原图
        exportImages(images, bean, path);
        // exportImages has already written the images when the bean is returned.
        return bean;
    }

    /**
     * 记录每个图形所在的泳道
     * 
     * @param swimlaneList
     * @param members
     * @param bean
     */
    private void assignSwimlaneMembers(List<Figure> swimlaneList, List<Figure> members, TCDImageBean bean) {
        // For each swimlane the horizontal span is x to x + width; only x matters because lanes
        // are laid out side by side, so a member's vertical position is ignored.
        double start = 0, end = 0;
        for (Figure swimlane : swimlaneList) {
            double start1 = 0, end1 = 0;
            RectangleFigure rect = (RectangleFigure) swimlane;
            start = rect.getBounds().x;
            end = rect.getBounds().x + rect.getBounds().width;

            for (Figure member : members) {
                // Type 2 and 77 members are measured by their ellipse, type 76 members by their
                // bounds.
                if (member.getPriority() == 2 || member.getPriority() == 77) {
                    AbstractEllipseShape ellipse = (AbstractEllipseShape) member;
                    start1 = ellipse.getEllipse().x;
                    end1 = start1 + ellipse.getEllipse().width;
                } else if (member.getPriority() == 76) {
                    RectangleFigure rect1 = (RectangleFigure) member;
                    start1 = rect1.getBounds().x;
                    end1 = start1 + rect1.getBounds().width;
                }

                // A member overlapping two lanes is added to both lanes' lists, so
                // beIncludeBySwinlaneList can hold several lane ids; the lookup assumes the
                // member's item was stored in buildImageBean's loop.
                if (inRange(start, end, start1, end1)) {
                    // beIncludeBySwinlaneList
                    bean.getAllImageItemMap().get(member.getId() + "").getBeIncludeBySwinlaneList().add(swimlane.getId() + "");
                }
            }
        }
    }

    /**
     * Tests whether the member span [start1, end1] overlaps the lane span [start, end] with strict
     * comparisons. Lane 100..300 with member 280..340: start1 = 280 lies inside, so true. Member
     * 50..400 covers the whole lane, caught by the third test. A member exactly 100..300 fails all
     * three tests and counts as outside.
     */
    private boolean inRange(double start, double end, double start1, double end1) {
        // 否,三种可能
        boolean rel = false;
        if (start1 > start && start1 < end) {
            rel = true;
        } else {
            if (end1 > start && end1 < end) {
                rel = true;
            } else {
                if (start1 < start && end1 > end) {
                    rel = true;
                }
            }
        }

        return rel;
    }

    /**
     * 对象,接口名字不能重复
     * 
     * @param images
     * @return boolean
     */
    public boolean isNameUnique(List images) {
        // Compares every pair of type 2 and type 76 figures, n squared comparisons, skipping a
        // figure matched with itself by id; names are trimmed, so "A " and "A" collide and the
        // method returns false at the first clash.
        for (Iterator it = images.iterator(); it.hasNext();) {
            Figure tmp = (Figure) it.next();
            if (tmp.getPriority() != 2 && tmp.getPriority() != 76) {
                continue;
            }
            for (Iterator it1 = images.iterator(); it1.hasNext();) {
                Figure tmp1 = (Figure) it1.next();
                if (tmp1.getPriority() != 2 && tmp1.getPriority() != 76) {
                    continue;
                }
                if (tmp.getId() == tmp1.getId()) {
                    continue;
                }
                if (tmp.getName().trim().equals(tmp1.getName().trim())) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The extension check is case-insensitive, so ".VSD" works; a missing file returns null before
     * the shared panel is touched.
     */
    public List loadDiagram(File file) {
        if (!file.exists()) {
            return null;
        }
        String fileName = file.getName().toLowerCase();
        List images = null;

        if (fileName.endsWith(".vkd")) {
            images = loader.readShapes(file);
        } else if (fileName.endsWith(".vsd")) {
            images = readVisioShapes(file);
        }

        // The loaded list replaces whatever the shared panel held, and the returned list is the
        // panel's, not the reader's.
        panel.clearShapes();
        panel.setShapes(images);
        panel.deselectAll();
        return panel.getShapes();
    }

    /**
     * 导出原图及每条路径高亮后的图片
     */
    private void exportImages(List images, TCDImageBean bean, File path) {
        // Loading the figures into the shared panel is what the exports render, so this must come
        // before either export.
        panel.clearShapes();
        panel.setShapes(images);
        panel.deselectAll();

        // 原图
        File file = new File(path.getAbsoluteFile() + File.separator + bean.getImagePath());
        logger.info("export:" + file.getAbsolutePath());
        loader.exportImage(file, panel);

        // 每条路径
        TCDImagePath tmpPath = null;
        // The path list holds ids; each id is looked up in the path map to get the line and item
        // id sequences to highlight.
        for (Iterator iter = bean.getAllImagePathList().iterator(); iter.hasNext();) {
            String id = (String) iter.next();
            tmpPath = bean.getAllImagePathMap().get(id);
            List lineSequenceList = tmpPath.getLineSequenceList();
            List itemSequenceList = tmpPath.getItemSequenceList();

            file = new File(path.getAbsoluteFile() + File.separator + tmpPath.getImagePath());
            // Deselecting first keeps one path's highlight from leaking into the next path's
            // image; repaint makes the new selection visible before export.
            panel.deselectAll();
            panel.selectByIds(lineSequenceList);
            panel.selectByIds(itemSequenceList);
            panel.repaint();
            logger.info("export:" + file.getAbsolutePath());
            loader.exportImage(file, panel);
        }
    }

    /**
     * 从vsd文件读出流程图信息
     * 
     * @param file
     */
    public List readVisioShapes(File file) {
        // Visio is started for this read and quit on each exit path shown except the early return
        // for a page-less document.
        List<Figure> readList = new ArrayList<Figure>();
        ReleaseManager manager = new ReleaseManager();
        IDispatch app = startVisio(manager);
        if (app == null) {
            releaseVisio(app, manager);
            return readList;
        }

        IDispatch objDoc = null;
        IDispatch objDocs = null;
        IDispatch objPages = null;
        IDispatch objPage = null;
        IDispatch objShape = null;
        IDispatch objShapes = null;

        double docH = 0;
        int firstPageIndex = 0;
        try {
            objDocs = (IDispatch) app.get("Documents");
            // Opening goes through the running Visio instance, so the file must be readable by
            // Visio at its absolute path.
            objDoc = (IDispatch) objDocs.method("open", new Object[] { file.getAbsolutePath() });

            objPages = (IDispatch) objDoc.get("Pages");
            // COM collections are 1-based, so Count 0 means no page and an empty list is returned.
            int pageCount = Integer.parseInt(objPages.get("Count").toString());
            if (pageCount < 1) {
                return new ArrayList<Figure>();
            }

            firstPageIndex = 1; // visio文档中页号从1开始
            objPage = (IDispatch) objPages.method("item", new Object[] { Integer.valueOf(firstPageIndex) });
            objShapes = (IDispatch) objPage.get("Shapes");
            objShape = (IDispatch) objPage.get("PageSheet");
            // Page height is needed to flip y coordinates: Visio measures PinY upward from the
            // page bottom, while the panel measures downward from the top.
            IDispatch cell = (IDispatch) objShape.method("Cells", new Object[] { "PageHeight" });
            String h = cell.get("Formula", new Object[] {}).toString();
            h = h.replaceAll("mm", "");
            // Assumes the page height formula is a plain number once "mm" is removed; other units
            // make parsing throw NumberFormatException, which is caught below.
            docH = Double.parseDouble(h);

            // Only the first page's shapes are read; other pages are ignored.
            readList = readVisioPages(objShapes, docH);
            // Saving keeps the Data1 to Data3 ids written by ensureShapeId in the file, so the
            // next import reuses the same ids.
            objDoc.method("save", new Object[] {});
        } catch (JComException | NumberFormatException e) {
            logger.error("解析,visio图出错:" + e.getMessage());
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "解析出错,请检查visio图是否符合解析标准!", "解析出错", JOptionPane.ERROR_MESSAGE, null);
            releaseVisio(app, manager);
            return new ArrayList<Figure>();
        }
        // A failure inside readVisioPages propagates to the catch above, which shows a dialog,
        // quits Visio and returns an empty list rather than a partial one.
        releaseVisio(app, manager);
        return readList;
    }

    /**
     * Converts millimetres to pixels at the screen's DPI: at 96 dpi, 25.4 mm gives 96 px and 50 mm
     * gives about 189 px.
     */
    public double toPixels(double mmPixels) {
        return (double) (Toolkit.getDefaultToolkit().getScreenResolution()) * mmPixels / 25.4;
    }

    /**
     * visio图中是否存在ID,如果存在就用visio图自带ID
     * 
     * @param shape
     * @return
     */
    private long ensureShapeId(IDispatch shape) {
        // A fresh id is drawn up front so both the normal path and the catch can store and return
        // the same value.
        Integer id = IdGenerator.nextId();
        try {
            // A numeric, non-zero Data2 is reused as the figure id, keeping ids stable across
            // imports; an empty or non-numeric Data2 throws and goes to the catch, which writes a
            // new id just as the zero case does.
            long objId = Long.parseLong(shape.get("Data2", new Object[] {}).toString());
            if (objId != 0L) {
                return objId;
            }
            // Data1 and Data3 hold warning text around the id in Data2 so editors in Visio leave
            // it alone.
            shape.put("Data1", "警告:请勿修改下方数据");
            shape.put("Data2", id);
            shape.put("Data3", "警告:请勿修改上方数据");
            return id.intValue();
        } catch (Exception e) {
            try {
                shape.put("Data1", "警告:请勿修改下方数据");
                shape.put("Data2", id);
                shape.put("Data3", "警告:请勿修改上方数据");
            } catch (JComException e1) {
                e1.printStackTrace();
            }
            return id.intValue();
        }
    }

    private List readVisioPages(IDispatch objShapes, double docH) throws NumberFormatException, JComException {
        List<Figure> readList = new ArrayList<Figure>();
        // Shapes are indexed from 1 to Count inclusive, matching the COM collection's 1-based item
        // method.
        String count = objShapes.get("Count").toString();
        int countNum = Integer.parseInt(count);
        IDispatch objShape = null;
        String nameId = null;
        String type = null;
        String name = null;
        String text = null;
        // Connectors are parked here with their chosen type and built only after all nodes are
        // read, because their ends refer to nodes that may come later in the collection; markMap
        // keys nodes by Visio Name, such as "Sheet.20", which is the form connector formulas use.
        Map<IDispatch, Integer> connectorMap = new HashMap<IDispatch, Integer>();
        Map<String, Figure> markMap = new HashMap<String, Figure>();
        for (int i = 1; i <= countNum; i++) {
            // Each iteration replaces objShape, so connectorMap keeps its own reference to each
            // connector's dispatch object.
            objShape = (IDispatch) objShapes.method("item", new Object[] { new Integer(i) });
            name = objShape.get("Name").toString();
            nameId = objShape.get("NameID").toString();
            text = objShape.get("Text").toString();
            // 图形类型
            type = getCellFormula(objShape, "User.UMLShapeType");
            logger.debug("type = " + type + "\t" + "name = " + name + "\t" + " NameID = " + nameId + "\t" + "text = " + text);

            // 跳过水印
            if (name == null || "Watermark Title".equals(name) || "水印标题".equals(name)) {
                continue;
            }

            // For the ellipse nodes PinX and PinY give the centre in mm, so the top-left corner is
            // centre minus half the size: centre (200, 150) px with width 30 and height 30 gives
            // corner (185, 135).
            if ("61".equals(type)) {
                // 底心
                StartNode sNode = new StartNode();
                String x = getCellFormula(objShape, "PinX").replace("mm", "").trim();
                String y = getCellFormula(objShape, "PinY").replace("mm", "").trim();
                String width0 = getCellFormula(objShape, "Width");
                // Width is applied only when the formula ends in "mm"; otherwise the node's
                // default width is kept, and height always stays at the node's default.
                if (width0.endsWith("mm")) {
                    double diameter = toPixels(Double.parseDouble(width0.replace("mm", "").trim()));
                    sNode.getEllipse().width = diameter;
                }

                double centreX = toPixels(Double.parseDouble(x));
                // Subtracting from the page height flips y: with a 297 mm page and PinY 50 mm, the
                // node sits 247 mm from the top before conversion to pixels.
                double centreY = toPixels(docH - Double.parseDouble(y));

                double objW = sNode.getEllipse().width;
                double objH = sNode.getEllipse().height;

                sNode.getEllipse().x = centreX - objW / 2;
                sNode.getEllipse().y = centreY - objH / 2;
                // Called for every node, so each imported shape gets a Data2 id in the Visio
                // document if it had none.
                sNode.setId(ensureShapeId(objShape));

                sNode.setName(text);
                // Only nodes go into markMap, so a connector glued to another connector or to an
                // unhandled shape type finds no figure and resolves to (0, 0).
                markMap.put(name, sNode);
                readList.add(sNode);

            } else if ("62".equals(type)) {
                // 裂心
                SplitNode pNode = new SplitNode();
                String x = getCellFormula(objShape, "PinX").replace("mm", "").trim();
                String y = getCellFormula(objShape, "PinY").replace("mm", "").trim();
                String width0 = getCellFormula(objShape, "Width");
                if (width0.endsWith("mm")) {
                    double diameter = toPixels(Double.parseDouble(width0.replace("mm", "").trim()));
                    pNode.getEllipse().width = diameter;
                }

                double centreX = toPixels(Double.parseDouble(x));
                double centreY = toPixels(docH - Double.parseDouble(y));

                double objW = pNode.getEllipse().width;
                double objH = pNode.getEllipse().height;

                pNode.getEllipse().x = centreX - objW / 2;
                pNode.getEllipse().y = centreY - objH / 2;
                pNode.setId(ensureShapeId(objShape));
                pNode.setName(text);

                markMap.put(name, pNode);
                readList.add(pNode);

            } else if ("42".equals(type)) {
                // 接合
                JunctionNode junctionNode = new JunctionNode();
                String x = getCellFormula(objShape, "PinX").replace("mm", "").trim();
                String y = getCellFormula(objShape, "PinY").replace("mm", "").trim();

                // Junction and end nodes keep their default ellipse size; only their centre is
                // read.
                double centreX = toPixels(Double.parseDouble(x));
                double centreY = toPixels(docH - Double.parseDouble(y));

                double objW = junctionNode.getEllipse().width;
                double objH = junctionNode.getEllipse().height;

                junctionNode.getEllipse().x = centreX - objW / 2;
                junctionNode.getEllipse().y = centreY - objH / 2;
                junctionNode.setId(ensureShapeId(objShape));

                markMap.put(name, junctionNode);
                readList.add(junctionNode);

            } else if ("43".equals(type)) {
                // 底心
                EndNode eNode = new EndNode();
                String x = getCellFormula(objShape, "PinX").replace("mm", "").trim();
                String y = getCellFormula(objShape, "PinY").replace("mm", "").trim();

                double centreX = toPixels(Double.parseDouble(x));
                double centreY = toPixels(docH - Double.parseDouble(y));

                double objW = eNode.getEllipse().width;
                double objH = eNode.getEllipse().height;

                eNode.getEllipse().x = centreX - objW / 2;
                eNode.getEllipse().y = centreY - objH / 2;
                eNode.setId(ensureShapeId(objShape));

                markMap.put(name, eNode);
                readList.add(eNode);

            } else if ("88".equals(type)) {
                // 连接线
                List<Point2D.Double> pList = new ArrayList<Point2D.Double>();

                // Vertices are read until a Geometry1 cell is missing, which getCellFormula
                // reports as an empty string, so j counts up to one past the last row.
                for (int j = 1;; j++) {
                    String x = getCellFormula(objShape, "Geometry1.X" + j) + "";
                    String y = getCellFormula(objShape, "Geometry1.Y" + j) + "";
                    if (x.equals("") || y.equals("")) {
                        break;
                    }

                    Point2D.Double p = new Point2D.Double();
                    x = x.replace("mm", "").trim();
                    y = y.replace("mm", "").trim();

                    p.x = Double.parseDouble(x);
                    p.y = Double.parseDouble(y);
                    pList.add(p);
                }

                // Two or fewer vertices give a straight connector, type 4. Otherwise the first and
                // last vertices are compared: with (0, 0), (0, 10) and (5, 10), dx is exactly 5,
                // so type 4; any other dx and dy give type 78.
                if (pList.size() <= 2) {
                    connectorMap.put(objShape, Integer.valueOf(4));
                } else {
                    // 首尾两点的偏移判断是否为正交折线
                    double xx;
                    double yy;
                    Point2D.Double p1 = pList.get(0);
                    Point2D.Double p2 = pList.get(pList.size() - 1);

                    xx = Math.abs(p1.x - p2.x);
                    yy = Math.abs(p1.y - p2.y);

                    if (xx == 5 || yy == 5) {
                        connectorMap.put(objShape, Integer.valueOf(4));
                    } else {
                        connectorMap.put(objShape, Integer.valueOf(78));
                    }
                }
            } else if ("63".equals(type)) {
                // 泳道
                RiverNode swimlane = new RiverNode();
                String x = getCellFormula(objShape, "PinX").replace("mm", "").trim();
                String y = getCellFormula(objShape, "PinY").replace("mm", "").trim();
                String w0 = getCellFormula(objShape, "Width").replace("mm", "").trim();
                String h0 = getCellFormula(objShape, "Height").replace("mm", "").trim();

                // Swimlanes are positioned only horizontally from PinX; y is pinned to the page
                // top below and height comes from the cell.
                double centreX = toPixels(Double.parseDouble(x));
                double centreY = toPixels(docH - Double.parseDouble(y));

                double objW = toPixels(Double.parseDouble(w0));
                double objH = 1497;
                // A Height formula that is not a plain number after removing "mm" falls back to
                // the full page height.
                try {
                    objH = toPixels(Double.parseDouble(h0));
                } catch (Exception e1) {
                    objH = toPixels(docH);
                }

                swimlane.setName(text);

                swimlane.getBounds().x = centreX - objW / 2;
                swimlane.getBounds().y = 0;
                swimlane.getBounds().width = objW;
                swimlane.getBounds().height = objH;

                swimlane.setId(ensureShapeId(objShape));

                markMap.put(name, swimlane);
                readList.add(swimlane);

            } else if ("76".equals(type)) {
                // 接口
                InterfaceNode interfaceNode = new InterfaceNode();
                String x = getCellFormula(objShape, "PinX").replace("mm", "").trim();
                String y = getCellFormula(objShape, "PinY").replace("mm", "").trim();
                String w0 = getCellFormula(objShape, "Width");

                // The interface keeps its default height; width comes from the cell only when
                // given in mm.
                double centreX = toPixels(Double.parseDouble(x));
                double centreY = toPixels(docH - Double.parseDouble(y));

                double objW = interfaceNode.getBounds().width;
                if (w0.endsWith("mm")) {
                    objW = toPixels(Double.parseDouble(w0.replace("mm", "").toString().trim()));
                }

                // Both the English and Chinese interface stereotype markers are removed from the
                // label, so the name holds just the interface name, which isNameUnique then
                // compares.
                interfaceNode.setName(text.replaceAll("<<interface>>", "").trim().replaceAll("<<接口>>", "").trim());
                double objH = interfaceNode.getBounds().height;

                interfaceNode.getBounds().x = centreX - objW / 2;
                interfaceNode.getBounds().y = centreY - objH / 2;
                interfaceNode.getBounds().width = objW;
                interfaceNode.getBounds().height = objH;

                interfaceNode.setId(ensureShapeId(objShape));

                markMap.put(name, interfaceNode);
                readList.add(interfaceNode);
            }
        }

        // 连接线
        resolveConnectorEnds(docH, readList, connectorMap, markMap);
        // Connectors come after all nodes in the returned list, in HashMap order, so their
        // relative order is unspecified.
        return readList;
    }

    /**
     * @param docH
     * @param readList
     * @param connectorMap
     * @param markMap
     * @throws JComException
     */
    private void resolveConnectorEnds(double docH, List<Figure> readList, Map<IDispatch, Integer> connectorMap, Map<String, Figure> markMap)
            throws JComException {
        // Each connector's ends are either absolute coordinates, converted and y-flipped like
        // nodes, or a reference to a node connection point resolved from markMap.
        AbstractLineShape connectorShape = null;
        IDispatch connector = null;
        String name = null;
        String nameID = null;
        Set<Map.Entry<IDispatch, Integer>> entrySet = connectorMap.entrySet();
        for (Map.Entry<IDispatch, Integer> entry : entrySet) {
            connector = entry.getKey();
            // connectorMap only holds types 4 and 78, both handled by createConnector, so the
            // result is never null here.
            connectorShape = createConnector(entry.getValue());
            connectorShape.setId(IdGenerator.nextId().intValue());
            name = connector.get("Name").toString();
            nameID = connector.get("NameID").toString();
            logger.debug("name = " + name + " nameID = " + nameID);
            // The Data2-based id replaces the one set just before, so connectors keep stable ids
            // like nodes.
            connectorShape.setId(ensureShapeId(connector));

            // 首尾相连时,用链接连接 否则用绝对坐标
            // 判断链接 位置,矩形节点有四个 (即需要确定 X1编号的位置)
            String objBX = resolveConnectorPoint(connector, "BeginX");
            String objBY = resolveConnectorPoint(connector, "BeginY");
            String objEX = resolveConnectorPoint(connector, "EndX");
            String objEY = resolveConnectorPoint(connector, "EndY");

            // A numeric X means the end is free-floating; anything else is a reference formula.
            if (isNumeric(objBX)) {
                // 直接绝对 x坐标
                connectorShape.getLine().x1 = toPixels(Double.parseDouble(objBX));
                connectorShape.getLine().y1 = toPixels(docH - Double.parseDouble(objBY));
            } else {
                double[] s = computeAnchorPoint(markMap, objBX);
                connectorShape.getLine().x1 = s[0];
                connectorShape.getLine().y1 = s[1];
            }

            if (isNumeric(objEX)) {
                // 直接绝对 x坐标
                connectorShape.getLine().x2 = toPixels(Double.parseDouble(objEX));
                connectorShape.getLine().y2 = toPixels(docH - Double.parseDouble(objEY));
            } else {
                double[] e = computeAnchorPoint(markMap, objEX);
                connectorShape.getLine().x2 = e[0];
                connectorShape.getLine().y2 = e[1];
            }

            readList.add(connectorShape);
        }
    }

    /**
     * 根据类型 创建Shape
     * 
     * @param type
     * @return
     */
    private AbstractLineShape createConnector(Integer type) {
        // Maps connector type codes to line figures; any code other than 4, 78 or 79 returns null.
        switch (type.intValue()) {
            case 4:
                return new EmptyNode();
            case 78:
                return new ElbowNode();
            case 79:
                return new HorizontalPolylineNode();
        }
        return null;
    }

    /**
     * 处理 BeginX / EndX
     * 
     * @param objPoint
     * @param key
     * @return
     * @throws JComException
     */
    private String resolveConnectorPoint(IDispatch objPoint, String key) throws JComException {
        // Returns either the cell value with "mm" stripped, such as "120.5", or a PAR(PNT(...))
        // reference that parseAnchorRef can read.
        IDispatch obj = null;
        String s0 = getCellFormula(objPoint, key).replace("mm", "").trim();
        // A formula beginning with "_" is a trigger reference; the real target is read from
        // BegTrigger for Begin keys and EndTrigger for End keys.
        if (s0.startsWith("_")) {
            if ("BeginY".equals(key) || "BeginX".equals(key)) {
                // 起点
                obj = (IDispatch) objPoint.method("Cells", new Object[] { "BegTrigger" });
                s0 = obj.get("Formula").toString();
            } else {
                // 终点
                obj = (IDispatch) objPoint.method("Cells", new Object[] { "EndTrigger" });
                s0 = obj.get("Formula").toString();
            }
            // Takes the text between "_XFTRIGGER(" and the first "!":
            // "_XFTRIGGER(Sheet.24!Connections.Y1)" gives "Sheet.24". A trigger formula without
            // "!" makes substring throw StringIndexOutOfBoundsException.
            s0 = s0.substring("_XFTRIGGER(".length(), s0.indexOf("!"));
            // The rebuilt reference always points at connection point X1 of the triggering shape,
            // so trigger-glued ends attach where each node type places X1.
            s0 = "PAR(PNT(" + s0 + "!" + "Connections.X1," + s0 + "!" + "Connections.Y1))";
        }
        return s0;
    }

    /**
     * 根据点的信息 找到对应的boder上 某点的位置
     * 
     * @param markMap
     * @param s
     * @return
     */
    private double[] computeAnchorPoint(Map markMap, String s) {
        // r[0] is the shape Name used as the markMap key, r[1] the connection point such as "X7";
        // an unknown name leaves fig null, no instanceof test matches, and (0, 0) is returned.
        Object[] r = parseAnchorRef(s);
        Figure fig = (Figure) markMap.get(r[0]);
        double[] out = new double[2];

        // Each connection point maps to the midpoint of one side of the figure's box; point names
        // that match no branch leave (0, 0).
        if (fig instanceof StartNode || fig instanceof SplitNode) {
            // 裂心 or 底心
            AbstractEllipseShape eli1 = (AbstractEllipseShape) fig;
            if ("X1".equals(r[1])) {
                // (2x + width) / 2 is the horizontal centre: x = 100 and width 40 give 120, with y
                // at the top edge.
                out[0] = (2 * eli1.getEllipse().x + eli1.getEllipse().width) / 2;
                out[1] = eli1.getEllipse().y;

            } else if ("X3".equals(r[1]) || "X7".equals(r[1]) || "X8".equals(r[1])) {
                out[0] = eli1.getEllipse().x;
                out[1] = (2 * eli1.getEllipse().y + eli1.getEllipse().height) / 2;

            } else if ("X4".equals(r[1]) || "X5".equals(r[1]) || "X6".equals(r[1])) {
                out[0] = eli1.getEllipse().x + eli1.getEllipse().width;
                out[1] = (2 * eli1.getEllipse().y + eli1.getEllipse().height) / 2;

            } else if ("X2".equals(r[1])) {
                out[0] = (2 * eli1.getEllipse().x + eli1.getEllipse().width) / 2;
                out[1] = eli1.getEllipse().y + eli1.getEllipse().height;
            }

        } else if (fig instanceof JunctionNode || fig instanceof EndNode) {
            // 接合 or 底心
            AbstractEllipseShape eli1 = (AbstractEllipseShape) fig;
            // Junction and end nodes number their points differently from start and split nodes:
            // X2 top, X1 left, X3 right, X4 bottom.
            if ("X2".equals(r[1])) {
                out[0] = (2 * eli1.getEllipse().x + eli1.getEllipse().width) / 2;
                out[1] = eli1.getEllipse().y;

            } else if ("X1".equals(r[1])) {
                out[0] = eli1.getEllipse().x;
                out[1] = (2 * eli1.getEllipse().y + eli1.getEllipse().height) / 2;

            } else if ("X3".equals(r[1])) {
                out[0] = eli1.getEllipse().x + eli1.getEllipse().width;
                out[1] = (2 * eli1.getEllipse().y + eli1.getEllipse().height) / 2;

            } else if ("X4".equals(r[1])) {
                out[0] = (2 * eli1.getEllipse().x + eli1.getEllipse().width) / 2;
                out[1] = eli1.getEllipse().y + eli1.getEllipse().height;
            }
        } else if (fig instanceof InterfaceNode) {
            // 接口
            InterfaceNode iN = (InterfaceNode) fig;
            // Interfaces have twelve points grouped by side: X5, X7, X8 top; X1, X2, X9 left; X3,
            // X4, X10 right; X6, X11, X12 bottom.
            if ("X5".equals(r[1]) || "X7".equals(r[1]) || "X8".equals(r[1])) {
                out[0] = (2 * iN.getBounds().x + iN.getBounds().width) / 2;
                out[1] = iN.getBounds().y;
            } else if ("X1".equals(r[1]) || "X2".equals(r[1]) || "X9".equals(r[1])) {
                out[0] = iN.getBounds().x;
                out[1] = (2 * iN.getBounds().y + iN.getBounds().height) / 2;
            } else if ("X4".equals(r[1]) || "X3".equals(r[1]) || "X10".equals(r[1])) {
                out[0] = iN.getBounds().x + iN.getBounds().width;
                out[1] = (2 * iN.getBounds().y + iN.getBounds().height) / 2;
            } else if ("X11".equals(r[1]) || "X6".equals(r[1]) || "X12".equals(r[1])) {
                out[0] = (2 * iN.getBounds().x + iN.getBounds().width) / 2;
                out[1] = iN.getBounds().y + iN.getBounds().height;
            }
        }
        return out;
    }

    /**
     * 分析链接说明文字
     * 
     * @param s 示例: 1 PAR(PNT(Sheet.20!Connections.Y7,Sheet.20!Connections.Y8)) 2
     *            _XFTRIGGER(Sheet.24!Connections.Y1)
     * @return 0:id 1:anchor
     */
    private Object[] parseAnchorRef(String s) {
        // Both slots stay null for a trigger formula starting with "_"; resolveConnectorPoint
        // rewrites those before they reach here.
        Object[] r = new Object[2];
        if (s.startsWith("_")) {
            return r;
        }
        String PNT = "PAR(PNT(";
        // Takes the text between "PAR(PNT(" and the first comma:
        // "PAR(PNT(Sheet.20!Connections.X7,Sheet.20!Connections.Y7))" gives
        // "Sheet.20!Connections.X7".
        String s0 = s.substring(PNT.length(), s.indexOf(","));
        // The shape name is everything before "!", here "Sheet.20".
        r[0] = s0.substring(0, s0.indexOf("!"));
        // The point name is everything after the last dot, here "X7"; only the X half of the pair
        // is used.
        s0 = s0.substring(s0.lastIndexOf(".") + 1, s0.length());
        r[1] = s0;
        return r;
    }

    /**
     * 判断字符串是否为数字
     * 
     * @param str
     * @return
     */
    private boolean isNumeric(String str) {
        // Anything Double.parseDouble accepts counts, including "1e3" and "NaN"; an empty string
        // counts as non-numeric.
        boolean isNumeric = true;
        try {
            Double.parseDouble(str);
        } catch (NumberFormatException e) {
            isNumeric = false;
        }
        return isNumeric;
    }

    /**
     * 读取图形单元格的公式, 失败时返回空串
     * 
     * @param objShape
     * @param string
     * @return
     */
    private String getCellFormula(IDispatch objShape, String string) {
        // A missing cell or failed COM read gives "", which ends the vertex loop in readVisioPages
        // but makes any later parseDouble on it throw NumberFormatException.
        IDispatch cell = null;
        try {
            cell = (IDispatch) objShape.get("Cells", new Object[] { string });
            return cell.get("Formula").toString();
        } catch (JComException e) {
            logger.error("getCellsAtrr:       属性读取失败,请检查是否使用了不支持的UML图形!");
            return "";
        }
    }

    private void releaseVisio(IDispatch app, ReleaseManager manager) {
        if (app != null) {
            try {
                // Quitting Visio ends the instance started for this call; a COM failure here is
                // only logged.
                app.method("quit", null);
            } catch (JComException e) {
                logger.error("releaseVisioApp:" + e.getMessage());
                e.printStackTrace();
            }
        }

        if (manager != null) {
            manager = null;
        }
    }

    /**
     * On failure the dialog is shown and null is returned; callers must check for null before
     * using the application.
     */
    private IDispatch startVisio(ReleaseManager manager) {
        IDispatch app = null;
        try {
            // 启动Visio
            app = new IDispatch(manager, "Visio.Application");
            // 设置Visio应用程序可视
            app.put("Visible", new Boolean(true));
            // The version string only feeds the debug log; 11.0 and 12.0 get labels and others log
            // as "unknow".
            String version = app.get("Version").toString();
            String versionFlag = "unknow";
            if (version.equals("11.0")) {
                versionFlag = "2003";
            } else if (version.equals("12.0")) {
                versionFlag = "2007";
            }
            logger.debug("Microsoft Office Visio Version :  " + versionFlag);
        } catch (JComException e) {
            logger.error("没有安装MS Visio2003或以上版本:" + e.getMessage());
            JOptionPane.showConfirmDialog(null, "没有安装MS Visio2003或以上版本!", "错误", JOptionPane.DEFAULT_OPTION);
            e.printStackTrace();
        }
        return app;
    }

    /**
     * 将图形保存为Visio(vsd)文件
     * 
     * @param shapes
     * @param file
     * @return
     */
    public boolean saveAsVisio(List shapes, File file) {
        // A fresh Visio instance is started per save and quit after saving; only JComException is
        // caught, turning into a false result.
        try {
            ReleaseManager manager = new ReleaseManager();
            IDispatch app = startVisio(manager);
            // startVisio returns null when Visio cannot start; then false is returned.
            if (app == null) {
                return false;
            }
            app.put("UserName", "TestCase Designer 活动图");
            VisioDrawer adapter = new VisioDrawer(app, false);
            adapter.init();

            adapter.beginPage();

            // 设定页面大小,使其恰好容纳所有图形
            Dimension bounds = adapter.computeBounds(shapes);
            // Page size is set in mm from the shapes' pixel bounds: 960 px wide at 96 dpi gives
            // 25.4 × 960 / 96 = 254 mm.
            int dpi = Toolkit.getDefaultToolkit().getScreenResolution();

            adapter.setPageSize(25.4 * bounds.width / dpi, 25.4 * bounds.height / dpi);
            // The height is also passed in pixels, separately from the mm page size above, before
            // any shape is drawn.
            adapter.setPageHeight(bounds.height);
            adapter.drawShapes(shapes);

            adapter.setCompany("示例公司");
            adapter.setTitle("TestCase Designer 活动图");
            adapter.setProduct("TestCase Designer");
            adapter.setCategory("活动图");
            adapter.setDescription("由TestCase Designer导出的Visio活动图文件.");

            // The document properties set above are stored along with the shapes in this save.
            adapter.saveAs(file.getAbsolutePath());
            releaseVisio(app, manager);
            return true;
        } catch (JComException e) {
            logger.error("保存Visio文件失败:" + e.getMessage());
        }
        
        return false;
    }

}
