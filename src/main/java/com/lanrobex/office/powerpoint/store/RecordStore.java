/*
 * Keeps records by RecordPath in insertion order. Each put wraps the record in a new RecordEntry
 * and replaces any entry already at that path.
 */
package com.lanrobex.office.powerpoint.store;

import com.lanrobex.office.powerpoint.format.ppt.records.base.Record;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The top-level records of a document, by path.
 */
public class RecordStore {
	private final Map<RecordPath, RecordEntry> entries = new LinkedHashMap<RecordPath, RecordEntry>();

	public void put(RecordPath path, Record record) {
		entries.put(path, new RecordEntry(record));
	}

	public boolean contains(RecordPath path) {
		return entries.containsKey(path);
	}

	public RecordEntry get(RecordPath path) {
		return entries.get(path);
	}
}
