/*
 * Wraps POI's Slide and exposes its drawing, slide atom and color scheme. The drawing is built
 * once and cached; atom and scheme are wrapped anew each call, or null when absent.
 */
package com.lanrobex.office.powerpoint.format.ppt.records.slide;

import com.lanrobex.office.powerpoint.format.ppt.records.base.Record;

import org.apache.poi.hslf.record.Slide;

/**
 * SlideContainer (0x03EE): a slide, or a title master.
 */
public class SlideRecord extends Record {
	private final Slide slide;
	private SlideDrawing drawing;

	public SlideRecord(Slide slide) {
		this.slide = slide;
	}

	public SlideDrawing getDrawing() {
		if (drawing == null && slide.getPPDrawing() != null) {
			drawing = new SlideDrawing(slide.getPPDrawing());
		}
		return drawing;
	}

	public SlideAtom getSlideAtom() {
		return slide.getSlideAtom() == null ? null : new SlideAtom(slide.getSlideAtom());
	}

	public ColorScheme getColorScheme() {
		return slide.getColorScheme() == null ? null : new ColorScheme(slide.getColorScheme());
	}
}
