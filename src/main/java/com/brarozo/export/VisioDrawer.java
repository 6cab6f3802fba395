package com.brarozo.export;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Iterator;
import java.util.List;

import com.norvovik.Figure;
import com.norvovik.shape.AbstractEllipseShape;
import com.norvovik.shape.AbstractLineShape;
import com.norvovik.shape.RectangleFigure;

import jp.ne.so_net.ga2.no_ji.jcom.IDispatch;
import jp.ne.so_net.ga2.no_ji.jcom.JComException;

/**
 * 通过 Visio 自动化接口把流程图画到新的 Visio 文档里（VisioImageExporter.saveAsVisio 使用）。
 * 坐标：图形为屏幕像素、原点在左上；Visio 页面为毫米、原点在左下。
 */
public class VisioDrawer {
	/**
	 * Call order: init(), beginPage(), setPageSize() and setPageHeight(), drawShapes(), the
	 * document property setters, and finally saveAs().
	 */
	private IDispatch app;
	private boolean visible;
	private IDispatch doc;
	private IDispatch page;
	private int pageHeight;

	/**
	 * visible takes effect in init(), not here.
	 */
	public VisioDrawer(IDispatch app, boolean visible) {
		this.app = app;
		this.visible = visible;
	}

	public void init() throws JComException {
		// Boxed because the automation call takes the value as an Object.
		app.put("Visible", Boolean.valueOf(visible));
		IDispatch docs = (IDispatch) app.get("Documents");
		doc = (IDispatch) docs.method("Add", new Object[] { "" });
	}

	public void beginPage() throws JComException {
		IDispatch pages = (IDispatch) doc.get("Pages");
		// Visio collections count from 1, so Item 1 is the first page of the new document.
		page = (IDispatch) pages.method("Item", new Object[] { Integer.valueOf(1) });
	}

	/**
	 * 所有图形的外包范围（像素），加 20 像素边距
	 */
	public Dimension computeBounds(List shapes) {
		// Figures that boundsOf() cannot measure are skipped; if none are left the result is 0 x
		// 0.
		Rectangle2D all = null;
		for (Iterator it = shapes.iterator(); it.hasNext();) {
			Rectangle2D r = boundsOf((Figure) it.next());
			if (r == null)
				continue;
			all = all == null ? r : all.createUnion(r);
		}
		if (all == null)
			return new Dimension(0, 0);
		// Size runs from the origin, not from the leftmost or topmost figure, so blank space above
		// and to the left is kept. Example: a max x of 380.2 gives ceil 381 plus 20 = 401.
		return new Dimension((int) Math.ceil(all.getMaxX()) + 20, (int) Math.ceil(all.getMaxY()) + 20);
	}

	public void setPageSize(double widthMm, double heightMm) throws JComException {
		// Written as a formula with its unit, e.g. "210.0 mm", so Visio converts it itself.
		setCell((IDispatch) page.get("PageSheet"), "PageWidth", widthMm + " mm");
		setCell((IDispatch) page.get("PageSheet"), "PageHeight", heightMm + " mm");
	}

	/**
	 * Must be set before drawShapes(), since inchY() flips y against it; while it is 0, positive y
	 * values come out negative.
	 */
	public void setPageHeight(int pixels) {
		this.pageHeight = pixels;
	}

	public void drawShapes(List shapes) throws JComException {
		for (Iterator it = shapes.iterator(); it.hasNext();) {
			Figure f = (Figure) it.next();
			IDispatch shape;
			// Lines are drawn from their end points so their direction survives; bounds would lose
			// it.
			if (f instanceof AbstractLineShape) {
				Line2D l = ((AbstractLineShape) f).getLine();
				shape = (IDispatch) page.method("DrawLine", new Object[] { inch(l.getX1()), inchY(l.getY1()), inch(l.getX2()), inchY(l.getY2()) });
			} else {
				Rectangle2D r = boundsOf(f);
				// Figures that are neither line, ellipse nor rectangle are skipped.
				if (r == null)
					continue;
				// Anything not an ellipse, including RectangleFigure, is drawn as a rectangle.
				String draw = f instanceof AbstractEllipseShape ? "DrawOval" : "DrawRectangle";
				shape = (IDispatch) page.method(draw, new Object[] { inch(r.getMinX()), inchY(r.getMinY()), inch(r.getMaxX()), inchY(r.getMaxY()) });
			}
			// Text is set only when the figure has a name.
			if (f.getName() != null)
				shape.put("Text", f.getName());
		}
	}

	public void setCompany(String value) throws JComException {
		doc.put("Company", value);
	}

	public void setTitle(String value) throws JComException {
		doc.put("Title", value);
	}

	public void setProduct(String value) throws JComException {
		// Writes the Subject property of the document.
		doc.put("Subject", value);
	}

	public void setCategory(String value) throws JComException {
		doc.put("Category", value);
	}

	public void setDescription(String value) throws JComException {
		doc.put("Description", value);
	}

	public void saveAs(String path) throws JComException {
		doc.method("SaveAs", new Object[] { path });
		// doc refers to a closed document after this, so saveAs() must be the last call.
		doc.method("Close", new Object[] {});
	}

	private static Rectangle2D boundsOf(Figure f) {
		if (f instanceof AbstractEllipseShape)
			return ((AbstractEllipseShape) f).getEllipse().getBounds2D();
		if (f instanceof RectangleFigure)
			return ((RectangleFigure) f).getBounds();
		if (f instanceof AbstractLineShape)
			return ((AbstractLineShape) f).getLine().getBounds2D();
		return null;
	}

	private void setCell(IDispatch sheet, String cell, String formula) throws JComException {
		IDispatch c = (IDispatch) sheet.method("Cells", new Object[] { cell });
		c.put("Formula", formula);
	}

	/** 像素转 Visio 页面的英寸（Visio 自动化的内部单位） */
	private Double inch(double pixels) {
		// Example: 192 px at 96 dpi is 2.0 in. The resolution is that of the machine running the
		// export.
		return Double.valueOf(pixels / Toolkit.getDefaultToolkit().getScreenResolution());
	}

	private Double inchY(double pixels) {
		// Flips y because Visio's origin is bottom left. Example: page height 600 px and y 100 px
		// give 500 px, about 5.21 in at 96 dpi.
		return inch(pageHeight - pixels);
	}
}
