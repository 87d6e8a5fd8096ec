package com.lanrobex.office.drawing.path;

/**
 * MSOPATHINFO entries of a pSegmentInfo array, as their two little-endian bytes.
 */
public final class SegmentTypes {
	public static final byte[] LINE_TO = {0x01, 0x00};
	public static final byte[] CURVE_TO = {0x01, 0x20};
	public static final byte[] MOVE_TO = {0x00, 0x40};
	public static final byte[] CLOSE = {0x01, 0x60};
	public static final byte[] QUAD_TO = {0x01, (byte) 0xB0};
	public static final byte[] PARAMETRIC_CURVE_TO = {0x02, 0x20};
	public static final byte[] PARAMETRIC_CURVE_TO_ALT = {0x03, 0x20};
	public static final byte[] ESCAPE_CURVE = {0x01, (byte) 0xA0};
	public static final byte[] ESCAPE = {0x00, (byte) 0xA0};
	public static final byte[] SKIP_POINT = {0x00, (byte) 0xAA};

	private SegmentTypes() {
	}

	/**
	 * Returns element index of an IMsoArray (6-byte header: count, allocated count, element size;
	 * size 0xFFF0 means 4), or null past its end.
	 */
	public static byte[] getEntry(int index, byte[] imsoArray) {
		if (imsoArray == null || imsoArray.length < 6) {
			return null;
		}
		int size = (imsoArray[4] & 0xff) | ((imsoArray[5] & 0xff) << 8);
		if (size == 0xFFF0) {
			size = 4;
		}
		int start = 6 + index * size;
		if (index < 0 || size <= 0 || start + size > imsoArray.length) {
			return null;
		}
		byte[] entry = new byte[size];
		System.arraycopy(imsoArray, start, entry, 0, size);
		return entry;
	}
}
