/*
 * Maps slide numbers to SlideView objects, building each one on first request by converting that
 * slide's records from the document's store, then caching it by number. The index into the
 * document's slide ids is the slide number minus the first slide number.
 */
package com.lanrobex.office.powerpoint.view;

import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.convert.shapes.PptSlideConverter;
import com.lanrobex.office.powerpoint.format.ppt.records.slide.SlideDrawing;
import com.lanrobex.office.powerpoint.format.ppt.records.slide.SlideRecord;
import com.lanrobex.office.powerpoint.model.shapes.Background;
import com.lanrobex.office.powerpoint.model.shapes.GroupShape;
import com.lanrobex.office.powerpoint.store.RecordPath;

import java.util.HashMap;
import java.util.Map;

/**
 * Pages through the slides of a presentation, converting each slide when it is first shown.
 */
public class SlideShowNavigator {
	private final PPTContext context;
	private final Map<Integer, SlideView> slides = new HashMap<Integer, SlideView>();

	public SlideShowNavigator(PPTContext context) {
		this.context = context;
	}

	public int getFirstSlideNumber() {
		return context.getFirstSlideNumber();
	}

	public int getSlideCount() {
		return context.getSlideIds().length;
	}

	/** the slide numbered slideNumber (from getFirstSlideNumber on), or null when there is none */
	public SlideView navigateToSlide(GraphicsContext graphics, int slideNumber) {
		// With a first slide number of 256, slide 258 reads slide id 2; numbers below the first or
		// past the count give null.
		int index = slideNumber - getFirstSlideNumber();
		if (index < 0 || index >= getSlideCount()) {
			return null;
		}
		SlideView view = slides.get(slideNumber);
		if (view == null) {
			int persistId = context.getSlideIds()[index];
			PptSlideConverter converter = new PptSlideConverter(persistId, context, context.getPictureLinks(), context.getStore());
			// Records are loaded before the slide record is fetched and converted; the background
			// is converted from the same drawing's container.
			converter.loadRecords();
			SlideRecord slide = (SlideRecord) context.getStore().get(new RecordPath("/", "SlideContainer", persistId)).getRecord();
			SlideDrawing drawing = slide.getDrawing();
			GroupShape shapes = converter.convert(drawing);
			Background background = converter.background(drawing.getDrawingContainer().getBackgroundShape());
			view = new SlideView(graphics, context, background, shapes);
			// A cached view keeps the GraphicsContext passed on the first call for that number;
			// later calls get that view whatever graphics they pass.
			slides.put(slideNumber, view);
		}
		return view;
	}
}
