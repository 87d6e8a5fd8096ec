/*
 * Wraps POI's Document record and derives the parts the converter reads from it: the master and
 * slide lists, the drawing group built together with the separately read pictures stream, slide
 * size and numbering from the document atom, and a font table. The list getters build a new
 * SlideList on each call, while the drawing group is built once and then reused.
 */
package com.lanrobex.office.powerpoint.format.ppt.records.document;

import com.lanrobex.office.drawing.record.shape.ShapeContainer;
import com.lanrobex.office.powerpoint.format.ppt.records.base.Record;
import com.lanrobex.office.powerpoint.format.ppt.records.document.list.SlideList;

import org.apache.poi.hslf.record.Document;
import org.apache.poi.hslf.record.FontCollection;
import org.apache.poi.hslf.record.FontEntityAtom;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DocumentContainer (0x03E8).
 */
public class DocumentRecord extends Record {
	private final Document document;
	private final byte[] pictures;
	private DrawingGroup drawingGroup;

	/** pictures: the "Pictures" stream, or null */
	public DocumentRecord(Document document, byte[] pictures) {
		this.document = document;
		this.pictures = pictures;
	}

	public SlideList getMasterList() {
		// Returns null when the document has no master list; otherwise a fresh wrapper on each
		// call, so callers should not rely on identity.
		return document.getMasterSlideListWithText() == null ? null : new SlideList(document.getMasterSlideListWithText());
	}

	public SlideList getSlideList() {
		return document.getSlideSlideListWithText() == null ? null : new SlideList(document.getSlideSlideListWithText());
	}

	public DrawingGroup getDrawingGroup() {
		// Cached after the first successful build; while the group or its DggContainer is missing
		// the method returns null and tries again on the next call.
		if (drawingGroup == null && document.getPPDrawingGroup() != null
				&& document.getPPDrawingGroup().getDggContainer() != null) {
			// Only here are the pictures bytes handed on, so picture data reaches the shapes
			// through this container.
			drawingGroup = new DrawingGroup(new ShapeContainer(document.getPPDrawingGroup().getDggContainer(), pictures));
		}
		return drawingGroup;
	}

	public int getFirstSlideNumber() {
		return document.getDocumentAtom().getFirstSlideNum();
	}

	/** the slide width in master units */
	public int getSlideWidth() {
		// The document atom is read without a null check, so a document without one throws here.
		return (int) document.getDocumentAtom().getSlideSizeX();
	}

	/** the slide height in master units */
	public int getSlideHeight() {
		return (int) document.getDocumentAtom().getSlideSizeY();
	}

	/** font index → typeface from the FontCollection */
	public Map<Integer, String> getFontNames() {
		Map<Integer, String> fonts = new LinkedHashMap<Integer, String>();
		// With no environment or font collection the result is an empty map, never null.
		if (document.getEnvironment() != null && document.getEnvironment().getFontCollection() != null) {
			FontCollection collection = document.getEnvironment().getFontCollection();
			for (org.apache.poi.hslf.record.Record child : collection.getChildRecords()) {
				if (child instanceof FontEntityAtom) {
					FontEntityAtom font = (FontEntityAtom) child;
					// A later entry with the same font index replaces an earlier one; the
					// LinkedHashMap keeps indices in first-seen order.
					fonts.put(font.getFontIndex(), font.getFontName());
				}
			}
		}
		return fonts;
	}
}
