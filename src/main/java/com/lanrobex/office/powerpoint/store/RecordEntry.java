package com.lanrobex.office.powerpoint.store;

import com.lanrobex.office.powerpoint.format.ppt.records.base.Record;

/**
 * A record held in the store.
 */
public class RecordEntry {
	private final Record record;

	public RecordEntry(Record record) {
		this.record = record;
	}

	public Record getRecord() {
		return record;
	}
}
