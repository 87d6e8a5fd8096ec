package com.lanrobex.office.drawing.types;

/**
 * A rectangle in master units (576 per inch) or in the child units of a group.
 */
public class DrawingRect {
	public int left;
	public int top;
	public int width;
	public int height;

	public DrawingRect(int left, int top, int width, int height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
