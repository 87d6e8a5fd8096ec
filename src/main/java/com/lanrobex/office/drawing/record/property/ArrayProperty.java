package com.lanrobex.office.drawing.record.property;

import com.lanrobex.office.drawing.path.SegmentTypes;

/**
 * A complex entry of an OfficeArtFOPT: an IMsoArray (or, for strings, plain data).
 */
public class ArrayProperty {
	private final int id;
	private final byte[] data;

	public ArrayProperty(int id, byte[] data) {
		this.id = id;
		this.data = data == null ? new byte[0] : data;
	}

	public int getId() {
		return id;
	}

	/** the raw data, with the 6-byte array header for arrays */
	public byte[] getData() {
		return data;
	}

	public int getCount() {
		if (data.length < 6) {
			return 0;
		}
		return (data[0] & 0xff) | ((data[1] & 0xff) << 8);
	}

	public byte[] getElement(int index) {
		return SegmentTypes.getEntry(index, data);
	}
}
