/*
 * Wraps one StaticLayout with the space before and after its paragraph, reporting the combined
 * height, the widest line's width and a character length supplied by the caller.
 */
package com.lanrobex.office.powerpoint.view.text;

import android.graphics.Canvas;
import android.text.Layout;

import com.lanrobex.office.powerpoint.view.layout.Box;

/**
 * One laid-out paragraph of a text body.
 */
public class ParagraphBox extends Box {
	private final Layout layout;
	private final int length;
	private final int spaceBefore;
	private final int spaceAfter;

	public ParagraphBox(Layout layout, int length, int spaceBefore, int spaceAfter) {
		this.layout = layout;
		this.length = length;
		this.spaceBefore = spaceBefore;
		this.spaceAfter = spaceAfter;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public int getHeight() {
		return spaceBefore + layout.getHeight() + spaceAfter;
	}

	@Override
	public int getWidth() {
		// The width is the widest line rounded up, e.g. lines of 120.2 and 98 pixels give 121.
		float width = 0;
		for (int i = 0; i < layout.getLineCount(); i++) {
			width = Math.max(width, layout.getLineWidth(i));
		}
		return (int) Math.ceil(width);
	}

	public void draw(Canvas canvas, float x, float y) {
		canvas.save();
		// Only the space before is added here; the space after counts just in getHeight, which the
		// caller uses to place the next paragraph.
		canvas.translate(x, y + spaceBefore);
		layout.draw(canvas);
		canvas.restore();
	}
}
