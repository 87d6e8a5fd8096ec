/*
 * Holds the shape container that DocumentRecord builds from the document's drawing-group record
 * and returns it unchanged.
 */
package com.lanrobex.office.powerpoint.format.ppt.records.document;

import com.lanrobex.office.drawing.record.shape.ShapeContainer;

/**
 * PPDrawingGroup (0x040B): the document's OfficeArtDggContainer.
 */
public class DrawingGroup {
	private final ShapeContainer container;

	public DrawingGroup(ShapeContainer container) {
		this.container = container;
	}

	public ShapeContainer getContainer() {
		return container;
	}
}
