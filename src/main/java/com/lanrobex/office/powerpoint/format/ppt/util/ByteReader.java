/*
 * Reads little-endian integers from byte arrays at a given offset.
 */
package com.lanrobex.office.powerpoint.format.ppt.util;

/**
 * Little-endian readers.
 */
public final class ByteReader {
	private ByteReader() {
	}

	public static int readInt(byte[] data, int offset) {
		// Byte 0 is least significant; the & 0xff masks stop sign extension, and bytes 01 02 00 00
		// give 513.
		return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
				| ((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 24);
	}

	public static short readShort(byte[] data, int offset) {
		// The cast keeps the sign, so bytes FF FF give -1.
		return (short) ((data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8));
	}
}
