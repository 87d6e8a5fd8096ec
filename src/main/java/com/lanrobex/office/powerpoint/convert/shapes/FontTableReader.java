/*
 * Builds the font map the attribute converters share, using the font names of the document
 * container record.
 */
package com.lanrobex.office.powerpoint.convert.shapes;

import com.lanrobex.office.powerpoint.PPTContext;
import com.lanrobex.office.powerpoint.attributes.FontInfo;
import com.lanrobex.office.powerpoint.format.ppt.records.base.Record;
import com.lanrobex.office.powerpoint.format.ppt.records.document.DocumentRecord;
import com.lanrobex.office.powerpoint.store.RecordPath;
import com.lanrobex.office.powerpoint.store.RecordStore;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the document's font table: font index to FontInfo.
 */
class FontTableReader {
	private final PPTContext context;

	FontTableReader(PPTContext context) {
		this.context = context;
	}

	/**
	 * Always returns a new map. It is empty when the root has no DocumentContainer or that entry
	 * holds another record type, and font references then resolve to null.
	 */
	Map readFonts(RecordStore store) {
		Map fonts = new HashMap();
		RecordPath path = new RecordPath("/", "DocumentContainer");
		if (store.contains(path)) {
			Record record = store.get(path).getRecord();
			if (record instanceof DocumentRecord) {
				for (Map.Entry<Integer, String> font : ((DocumentRecord) record).getFontNames().entrySet()) {
					// Keys are the font-table indexes, the same ints that
					// CharacterAttributesConverter looks up.
					fonts.put(font.getKey(), new FontInfo(font.getKey(), font.getValue()));
				}
			}
		}
		return fonts;
	}
}
