package com.lanrobex.office.powerpoint.format.ppt.records.slide;

/**
 * SlideAtom (0x03EF): the master's slide id and whether the slide follows its scheme.
 */
public class SlideAtom {
	private final org.apache.poi.hslf.record.SlideAtom atom;

	public SlideAtom(org.apache.poi.hslf.record.SlideAtom atom) {
		this.atom = atom;
	}

	public int getMasterId() {
		return atom.getMasterID();
	}

	public boolean followsMasterScheme() {
		return atom.getFollowMasterScheme();
	}
}
