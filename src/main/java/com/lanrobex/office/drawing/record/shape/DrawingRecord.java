package com.lanrobex.office.drawing.record.shape;

import org.apache.poi.ddf.EscherContainerRecord;
import org.apache.poi.ddf.EscherRecord;

/**
 * One OfficeArt record of a drawing, read by POI's escher layer.
 */
public class DrawingRecord {
	protected final EscherRecord record;
	protected ShapeContainer parent;

	public DrawingRecord(EscherRecord record) {
		this.record = record;
	}

	/** wraps a record in the class that stands for its kind */
	public static DrawingRecord wrap(EscherRecord record) {
		if (record instanceof EscherContainerRecord) {
			return new ShapeContainer((EscherContainerRecord) record);
		}
		if (record.getRecordId() == ConnectorRule.RECORD_ID) {
			return new ConnectorRule(record);
		}
		return new DrawingRecord(record);
	}

	/** the signed record type, e.g. -4092 for an SpContainer (0xF004) */
	public short getRecordId() {
		return record.getRecordId();
	}

	public void setParent(ShapeContainer parent) {
		this.parent = parent;
	}

	public ShapeContainer getParent() {
		return parent;
	}
}
