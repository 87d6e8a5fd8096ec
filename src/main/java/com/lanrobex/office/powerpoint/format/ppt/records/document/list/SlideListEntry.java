package com.lanrobex.office.powerpoint.format.ppt.records.document.list;

import org.apache.poi.hslf.record.SlidePersistAtom;

/**
 * One slide of a SlideListWithText, by its SlidePersistAtom (0x03F3).
 */
public class SlideListEntry {
	private final PersistAtom persistAtom;

	public SlideListEntry(SlidePersistAtom atom) {
		this.persistAtom = new PersistAtom(atom.getSlideIdentifier(), atom.getRefID());
	}

	public PersistAtom getPersistAtom() {
		return persistAtom;
	}

	/** the slide id and the persist id of the slide's container */
	public static class PersistAtom {
		private final int slideId;
		private final int persistId;

		PersistAtom(int slideId, int persistId) {
			this.slideId = slideId;
			this.persistId = persistId;
		}

		public int getSlideId() {
			return slideId;
		}

		public int getPersistId() {
			return persistId;
		}
	}
}
