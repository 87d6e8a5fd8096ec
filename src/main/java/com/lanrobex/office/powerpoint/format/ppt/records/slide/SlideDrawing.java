/*
 * Wraps POI's PPDrawing, exposing the texts of its text boxes and its shape container. Both are
 * built on first request and kept for later calls.
 */
package com.lanrobex.office.powerpoint.format.ppt.records.slide;

import com.lanrobex.office.drawing.record.shape.ShapeContainer;
import com.lanrobex.office.powerpoint.format.ppt.records.text.ShapeTextRecord;

import org.apache.poi.hslf.record.EscherTextboxWrapper;
import org.apache.poi.hslf.record.PPDrawing;

/**
 * Drawing (0x040C): the slide's OfficeArtDgContainer and the texts of its shapes.
 */
public class SlideDrawing {
	private final PPDrawing drawing;
	private ShapeContainer container;
	private ShapeTextRecord[] texts;

	public SlideDrawing(PPDrawing drawing) {
		this.drawing = drawing;
	}

	public ShapeTextRecord[] getShapeTexts() {
		if (texts == null) {
			EscherTextboxWrapper[] wrappers = drawing.getTextboxWrappers();
			// A missing wrapper array leaves an empty, non-null array that is cached, so the
			// wrappers are not read again.
			texts = new ShapeTextRecord[wrappers == null ? 0 : wrappers.length];
			for (int i = 0; i < texts.length; i++) {
				texts[i] = new ShapeTextRecord(wrappers[i]);
			}
		}
		return texts;
	}

	public ShapeContainer getDrawingContainer() {
		if (container == null && drawing.getDgContainer() != null) {
			// Built without a pictures stream, unlike the document's drawing group.
			container = new ShapeContainer(drawing.getDgContainer());
		}
		return container;
	}
}
