package com.lanrobex.office.powerpoint.view.layout;

/**
 * A measured piece of laid-out text: its length in characters, its height and width in pixels.
 */
public abstract class Box {
	public Box() {
		super();
	}

	public abstract int getLength();

	public abstract int getHeight();

	public abstract int getWidth();

	/** a cursor over the boxes inside this one; a leaf box has none */
	public Cursor cursorAt(int pos) {
		return null;
	}
}
