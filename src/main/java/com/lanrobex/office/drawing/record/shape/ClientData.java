/*
 * Wraps a PowerPoint client-data record by picking out its first OEPlaceholderAtom child as a
 * ClientRecord. getClientRecord stays null when there is none.
 */
package com.lanrobex.office.drawing.record.shape;

import com.lanrobex.office.powerpoint.format.ppt.records.client.ClientRecord;

import org.apache.poi.hslf.record.HSLFEscherClientDataRecord;
import org.apache.poi.hslf.record.OEPlaceholderAtom;
import org.apache.poi.hslf.record.Record;

/**
 * OfficeArtClientData (0xF011) of a PowerPoint shape.
 */
public class ClientData {
	private ClientRecord clientRecord;

	public ClientData(HSLFEscherClientDataRecord record) {
		for (Record child : record.getHSLFChildRecords()) {
			if (child instanceof OEPlaceholderAtom) {
				clientRecord = new ClientRecord((OEPlaceholderAtom) child);
				// Only the first placeholder atom counts; any later ones are ignored.
				break;
			}
		}
	}

	/** the placeholder atom, or null */
	public ClientRecord getClientRecord() {
		return clientRecord;
	}
}
