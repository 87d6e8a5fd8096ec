package com.lanrobex.office.drawing.record.shape;

import org.apache.poi.ddf.EscherBSERecord;
import org.apache.poi.ddf.EscherBlipRecord;
import org.apache.poi.util.LittleEndian;

/**
 * An OfficeArtFBSE (0xF007) with its picture: embedded, or at foDelay in the "Pictures" stream.
 */
public class BlipEntry {
	private final byte[] blipData;

	public BlipEntry(EscherBSERecord bse, byte[] pictures) {
		byte[] data = null;
		EscherBlipRecord blip = bse.getBlipRecord();
		if (blip != null) {
			data = blip.getPicturedata();
		} else if (pictures != null && bse.getOffset() >= 0 && bse.getOffset() + 8 <= pictures.length) {
			data = readBlip(pictures, bse.getOffset());
		}
		this.blipData = data;
	}

	/**
	 * Reads the picture bytes of a bitmap BLIP (JPEG, PNG, DIB, TIFF) at offset; metafiles give null.
	 */
	private static byte[] readBlip(byte[] stream, int offset) {
		int options = LittleEndian.getUShort(stream, offset);
		int type = LittleEndian.getUShort(stream, offset + 2);
		int length = LittleEndian.getInt(stream, offset + 4);
		int instance = options >> 4;
		if (type < 0xF01D || type > 0xF02A || length < 17) {
			return null;
		}
		// one or two 16-byte UIDs, then the tag byte
		int header = ((instance & 1) == 1 ? 32 : 16) + 1;
		int start = offset + 8 + header;
		int end = Math.min(offset + 8 + length, stream.length);
		if (start >= end) {
			return null;
		}
		byte[] data = new byte[end - start];
		System.arraycopy(stream, start, data, 0, data.length);
		return data;
	}

	public byte[] getBlipData() {
		return blipData;
	}
}
