/*
 * Opens the shared SlideConverter steps for one .ppt slide. The convert method turns a slide
 * drawing into a group shape, and the background method turns a shape container into a slide
 * background.
 */
package com.lanrobex.office.powerpoint.convert.shapes;

import com.lanrobex.office.drawing.record.shape.ShapeContainer;
import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.format.ppt.records.slide.SlideDrawing;
import com.lanrobex.office.powerpoint.model.shapes.Background;
import com.lanrobex.office.powerpoint.model.shapes.GroupShape;
import com.lanrobex.office.powerpoint.store.RecordStore;

import java.util.Map;

/**
 * The slide converter of a .ppt document: call loadRecords, then convert and background.
 */
public class PptSlideConverter extends SlideConverter {
	/**
	 * All four arguments are passed to SlideConverter unchanged.
	 */
	public PptSlideConverter(int slideId, PPTContext context, Map pictureLinks, RecordStore documentStore) {
		super(slideId, context, pictureLinks, documentStore);
	}

	public GroupShape convert(SlideDrawing drawing) {
		return convertSlide(drawing);
	}

	public Background background(ShapeContainer shape) {
		return convertBackground(shape);
	}
}
