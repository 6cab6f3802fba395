package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean. Values are stored as given, with no range or format check.
 */
public class StyleInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String align;
	/**
	 * Colors are plain Strings, and nothing here parses them.
	 */
	private String bgColor;
	private String borderStyle;
	private String color;
	private String font;
	private String label3;
	private int left;
	/**
	 * opacity, left and top are primitives and read 0 when unset, so an unset opacity cannot be
	 * told from one set to 0.
	 */
	private int opacity;
	private String shadow;
	private int top;
	private String unit2;

	public String getAlign() {
		return align;
	}

	public void setAlign(String align) {
		this.align = align;
	}

	public String getBgColor() {
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getBorderStyle() {
		return borderStyle;
	}

	public void setBorderStyle(String borderStyle) {
		this.borderStyle = borderStyle;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public String getFont() {
		return font;
	}

	public void setFont(String font) {
		this.font = font;
	}

	public String getLabel3() {
		return label3;
	}

	public void setLabel3(String label3) {
		this.label3 = label3;
	}

	public int getLeft() {
		return left;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public int getOpacity() {
		return opacity;
	}

	public void setOpacity(int opacity) {
		this.opacity = opacity;
	}

	public String getShadow() {
		return shadow;
	}

	public void setShadow(String shadow) {
		this.shadow = shadow;
	}

	public int getTop() {
		return top;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public String getUnit2() {
		return unit2;
	}

	public void setUnit2(String unit2) {
		this.unit2 = unit2;
	}
}
