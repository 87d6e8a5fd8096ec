/*
 * Builds a RecordStore from the records POI parsed out of a PowerPoint stream. read first indexes
 * every position-dependent record by its last on-disk offset. It then walks the user-edit chain
 * from the current edit back through earlier edits, keeping the first offset it sees for each
 * persist id. Finally it looks up the record at each kept offset and stores document, slide and
 * main master records under their paths, dropping other kinds. A break in the chain or a missing
 * document record throws CorruptPowerPointFileException.
 */
package com.lanrobex.office.powerpoint.reader.ppt;

import com.lanrobex.office.powerpoint.format.ppt.records.document.DocumentRecord;
import com.lanrobex.office.powerpoint.format.ppt.records.slide.MainMasterRecord;
import com.lanrobex.office.powerpoint.format.ppt.records.slide.SlideRecord;
import com.lanrobex.office.powerpoint.store.RecordPath;
import com.lanrobex.office.powerpoint.store.RecordStore;

import org.apache.poi.hslf.exceptions.CorruptPowerPointFileException;
import org.apache.poi.hslf.record.Document;
import org.apache.poi.hslf.record.MainMaster;
import org.apache.poi.hslf.record.PersistPtrHolder;
import org.apache.poi.hslf.record.PositionDependentRecord;
import org.apache.poi.hslf.record.Record;
import org.apache.poi.hslf.record.Slide;
import org.apache.poi.hslf.record.UserEditAtom;
import org.apache.poi.hslf.usermodel.HSLFSlideShowImpl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Fills a RecordStore from the PowerPoint document stream POI has read: follows the UserEditAtom /
 * PersistDirectoryAtom chain from the current edit and keys the document, slides and masters by
 * persist id.
 */
public final class PptRecordReader {
	private PptRecordReader() {
	}

	public static RecordStore read(HSLFSlideShowImpl impl, byte[] pictures) {
		// The edit chain and the persist tables both give offsets, so every later lookup goes
		// through this map.
		Map<Integer, Record> byOffset = new HashMap<Integer, Record>();
		for (Record record : impl.getRecords()) {
			if (record instanceof PositionDependentRecord) {
				byOffset.put(((PositionDependentRecord) record).getLastOnDiskOffset(), record);
			}
		}
		// newer edits come first and win
		Map<Integer, Integer> persistOffsets = new HashMap<Integer, Integer>();
		// This set ends a chain whose previous-edit offsets loop back, because add returns false
		// for an offset already visited.
		Set<Integer> seen = new HashSet<Integer>();
		int offset = (int) impl.getCurrentUserAtom().getCurrentEditOffset();
		// An offset of 0 or below ends the chain. For example, a current edit at 5000 that points
		// back to 1200, which points to 0, visits 5000 and then 1200.
		while (offset > 0 && seen.add(offset)) {
			Record record = byOffset.get(offset);
			if (!(record instanceof UserEditAtom)) {
				throw new CorruptPowerPointFileException("no UserEditAtom at " + offset);
			}
			UserEditAtom edit = (UserEditAtom) record;
			Record holder = byOffset.get(edit.getPersistPointersOffset());
			if (holder instanceof PersistPtrHolder) {
				for (Map.Entry<Integer, Integer> e : ((PersistPtrHolder) holder).getSlideLocationsLookup().entrySet()) {
					// For example, if the newest edit maps id 3 to offset 9000 and an older edit
					// maps id 3 to 4000, id 3 keeps 9000.
					if (!persistOffsets.containsKey(e.getKey())) {
						persistOffsets.put(e.getKey(), e.getValue());
					}
				}
			}
			offset = edit.getLastUserEditAtomOffset();
		}
		RecordStore store = new RecordStore();
		for (Map.Entry<Integer, Integer> e : persistOffsets.entrySet()) {
			Record record = byOffset.get(e.getValue());
			int persistId = e.getKey();
			if (record instanceof Document) {
				store.put(new RecordPath("/", "DocumentContainer"), new DocumentRecord((Document) record, pictures));
			} else if (record instanceof Slide) {
				store.put(new RecordPath("/", "SlideContainer", persistId), new SlideRecord((Slide) record));
			} else if (record instanceof MainMaster) {
				store.put(new RecordPath("/", "MainMasterContainer", persistId), new MainMasterRecord((MainMaster) record));
			}
		}
		if (!store.contains(new RecordPath("/", "DocumentContainer"))) {
			throw new CorruptPowerPointFileException("no DocumentContainer");
		}
		return store;
	}
}
