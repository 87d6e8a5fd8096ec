/*
 * Wraps POI's SlideListWithText, turning each slide atoms set into a SlideListEntry and grouping
 * the records after each persist atom into one TextListEntry per text header. As a
 * MasterStyleTable it answers getStyles by the same grouping.
 */
package com.lanrobex.office.powerpoint.format.ppt.records.document.list;

import com.lanrobex.office.powerpoint.reader.ppt.records.slides.master.MasterStyleTable;
import com.lanrobex.office.powerpoint.reader.ppt.records.slides.master.MasterTextEntry;

import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.SlideListWithText;
import org.apache.poi.hslf.record.TextHeaderAtom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SlideListWithText (0x0FF0): the slides (or masters) in order, with the texts of each.
 */
public class SlideList extends MasterStyleTable {
	private final SlideListWithText list;

	public SlideList(SlideListWithText list) {
		this.list = list;
	}

	public SlideListEntry[] getEntries() {
		// One entry per atoms set, in stored order; a new array and new entries are built on each
		// call.
		SlideListWithText.SlideAtomsSet[] sets = list.getSlideAtomsSets();
		SlideListEntry[] entries = new SlideListEntry[sets.length];
		for (int i = 0; i < sets.length; i++) {
			entries[i] = new SlideListEntry(sets[i].getSlidePersistAtom());
		}
		return entries;
	}

	/** the texts following the SlidePersistAtom whose persistIdRef is persistId */
	public TextListEntry[] getTextEntries(int persistId) {
		List<TextListEntry> texts = new ArrayList<TextListEntry>();
		// Every set whose persist reference matches contributes, so a repeated id joins its texts
		// into one result; no match gives an empty array.
		for (SlideListWithText.SlideAtomsSet set : list.getSlideAtomsSets()) {
			if (set.getSlidePersistAtom().getRefID() != persistId) {
				continue;
			}
			Record[] records = set.getSlideRecords();
			int start = -1;
			// Runs one index past the end so the last group is flushed; for records [A, H1, B, H2,
			// C] it yields [H1, B] and [H2, C], and A, before any header, is dropped.
			for (int i = 0; i <= records.length; i++) {
				if (i == records.length || records[i] instanceof TextHeaderAtom) {
					if (start >= 0) {
						texts.add(new TextListEntry(Arrays.copyOfRange(records, start, i)));
					}
					start = i;
				}
			}
		}
		return texts.toArray(new TextListEntry[texts.size()]);
	}

	@Override
	public MasterTextEntry[] getStyles(int slideId) {
		// The argument is matched against persist ids exactly as in getTextEntries.
		return getTextEntries(slideId);
	}
}
