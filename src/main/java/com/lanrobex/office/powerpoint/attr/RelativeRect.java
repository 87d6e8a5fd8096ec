/*
 * Immutable set of four edge insets: left, top, right and bottom.
 */
package com.lanrobex.office.powerpoint.attr;

/**
 * Left, top, right and bottom insets in 1/1000 %.
 */
public class RelativeRect {
	private final int left;
	private final int top;
	private final int right;
	private final int bottom;

	/**
	 * Each inset is in 1/1000 %, so a left value of 25000 is an inset of 25 % on the left.
	 */
	public RelativeRect(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	public int getBottom() {
		return bottom;
	}
}
