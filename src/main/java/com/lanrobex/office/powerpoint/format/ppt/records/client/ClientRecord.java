/*
 * Reads placeholder id, placement id and placeholder size from a POI OEPlaceholderAtom on each
 * call and returns them as plain ints.
 */
package com.lanrobex.office.powerpoint.format.ppt.records.client;

import org.apache.poi.hslf.record.OEPlaceholderAtom;

/**
 * OEPlaceholderAtom (0x0BC3): placeholder type, position and size.
 */
public class ClientRecord {
	private final OEPlaceholderAtom atom;

	public ClientRecord(OEPlaceholderAtom atom) {
		this.atom = atom;
	}

	public int getType() {
		return atom.getPlaceholderId();
	}

	public int getIndex() {
		return atom.getPlacementId();
	}

	public int getMode() {
		return atom.getPlaceholderSize();
	}
}
